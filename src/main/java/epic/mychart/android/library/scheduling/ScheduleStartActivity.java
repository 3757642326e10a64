package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The first screen of native scheduling (placeholder: the scheduling part owns it).
 */
public class ScheduleStartActivity extends AppCompatActivity {

    public enum LaunchSource { APPOINTMENTS_ACTIVITY }

    public static Intent makeIntent(Context context, LaunchSource source) {
        return new Intent(context, ScheduleStartActivity.class).putExtra("launchSource", source.name());
    }
}
