package epic.mychart.android.library.location;

import android.app.Activity;

/**
 * What the appointment screens do once the user has answered the location request.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * With location now allowed, the appointment being monitored for arrival is monitored again.
     */
    public static void onRequestCompleted(Activity activity) {
        if (activity != null) {
            AppointmentArrivalMonitoringManager.refreshMonitoring(activity);
        }
    }
}
