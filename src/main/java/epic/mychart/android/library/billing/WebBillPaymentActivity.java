// Borrowed placeholder (owner: feat part): the mobile bill payment page's intent for a visit's copay.
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class WebBillPaymentActivity extends AppCompatActivity {
    private static final String PARAMS_KEY = "epic.mychart.android.library.billing.WebBillPaymentActivity#params";

    public static Intent makeIntent(Context context, String csn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("csn", csn);
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        return intent;
    }
}
