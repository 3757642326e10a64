// Borrowed placeholder (owner: feat part): the in-app bill payment screen, started by the appointment screens.
package epic.mychart.android.library.billing;

import androidx.appcompat.app.AppCompatActivity;

public class BillPaymentActivity extends AppCompatActivity {
}
