package epic.mychart.android.library.api.classes;

import android.content.Context;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;

/**
 * Tells the hosting application about the appointment whose arrival is being monitored.
 */
public final class WPAPIAppointmentLocationManager {

    private WPAPIAppointmentLocationManager() {
    }

    /**
     * @return The appointment whose arrival is monitored now, or null.
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
    }

    /**
     * @return Whether the app may monitor the arrival at appointments now: the user is signed in,
     * and the device and the user's settings allow it.
     */
    public static WPAPIAccessResult accessResultForAppointmentMonitoring(Context context) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        if (!ArrivalEligibilityUtil.isEligible(context)) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }
}
