package epic.mychart.android.library.session;

import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The values kept for the signed-in session (SessionUtil's), as a closing screen drops them.
 */
public final class SessionCache {

    private SessionCache() {
    }

    /**
     * Drops every value kept for the session.
     */
    public static void clear() {
        SessionUtil.clearValues();
    }
}
