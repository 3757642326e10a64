package epic.mychart.android.library.utilities;

import android.app.Activity;

/**
 * Checks on the screen that a result arrives at.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * @return True when the screen is closing or closed, so that an alert shown on it would have no
     * window to show in.
     */
    public static boolean shouldSuppressAlerts(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
