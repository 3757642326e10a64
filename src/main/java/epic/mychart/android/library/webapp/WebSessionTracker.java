package epic.mychart.android.library.webapp;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.UrlHelper;

/**
 * Tracks the web session that the app's web screens open on the organisation's site: whether one
 * is open and for which session type.
 */
public final class WebSessionTracker {

    private static final int NO_SESSION = -1;

    private static int sActiveSessionType = NO_SESSION;
    private static int sOpenScreens = 0;

    private WebSessionTracker() {
    }

    /**
     * A web screen opens a session of the given type.
     */
    public static synchronized void beginSession(Context context, int sessionType) {
        if (sActiveSessionType != sessionType) {
            sOpenScreens = 0;
        }
        sActiveSessionType = sessionType;
        sOpenScreens++;
    }

    /**
     * A web screen of the given type is done with its session; when it was the last one, the
     * session ends and its cookies are cleared.
     */
    public static synchronized void endSession(Context context, int sessionType) {
        if (sActiveSessionType != sessionType) {
            return;
        }
        sOpenScreens--;
        if (sOpenScreens <= 0) {
            sOpenScreens = 0;
            sActiveSessionType = NO_SESSION;
            UrlHelper.clearSessionCookies(context.getString(R.string.Branding_URL), true);
        }
    }

    public static synchronized boolean hasActiveSession() {
        return sActiveSessionType != NO_SESSION;
    }

    public static synchronized int getActiveSessionType() {
        return sActiveSessionType;
    }
}
