package epic.mychart.android.library.api.interfaces.listeners;

import android.app.Activity;

/**
 * Told when a logout starts and when it has finished.
 */
public interface IWPOnLogoutListener {

    void onLogoutStarted(Activity currentActivity);

    void onLogoutFinished(Activity currentActivity);

    /**
     * @return True when the hosting application shows its own logout screen.
     */
    boolean shouldUseCustomUI();

    /**
     * Called when a custom logout screen may be dismissed.
     */
    void canDismissUI();
}
