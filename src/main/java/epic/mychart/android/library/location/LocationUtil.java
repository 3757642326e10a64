package epic.mychart.android.library.location;

import android.app.Activity;

/**
 * Borrowed placeholder (owner: check-in part): the location request's completion as the
 * appointment screens report it.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    public static void onRequestCompleted(Activity activity) {
        // The check-in part resumes arrival monitoring here.
    }
}
