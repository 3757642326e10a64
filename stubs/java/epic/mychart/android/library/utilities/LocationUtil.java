// Borrowed placeholder (sched owns utilities/LocationUtil.java): only canScheduleAlarms, as that file has it.
package epic.mychart.android.library.utilities;

import android.app.AlarmManager;
import android.content.Context;

public final class LocationUtil {
    private LocationUtil() {
    }

    public static boolean canScheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        return alarmManager.canScheduleExactAlarms();
    }
}
