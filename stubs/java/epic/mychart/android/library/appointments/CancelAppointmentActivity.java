// Borrowed placeholder (owner: cancel part) for first-commit CancelAppointmentActivity, which is still left out: only the intent factory the appointment screens call.
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import epic.mychart.android.library.appointments.Models.Appointment;

public class CancelAppointmentActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, Appointment appointment, boolean isDirCancel)
    {
        // The extra keys "appointment" and "isDirCancel" must match the keys read back in
        // onCreate.
        Intent intent = new Intent(context, CancelAppointmentActivity.class);
        intent.putExtra("appointment", appointment);
        intent.putExtra("isDirCancel", isDirCancel);
        return intent;
    }
}
