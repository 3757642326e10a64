package epic.mychart.android.library.telemedicine;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Checks on what the signed-in session allows for video visits.
 */
public final class TelemedicineUtil {

    private TelemedicineUtil() {
    }

    /**
     * @return True when the session may join video visits of other organisations (the server's
     * cross-organisation telehealth capability).
     */
    public static boolean isExternalVideoVisitSupported() {
        return SessionUtil.hasSecurityPoint(AuthenticateResponse.Capability.XORG_TELEHEALTH);
    }
}
