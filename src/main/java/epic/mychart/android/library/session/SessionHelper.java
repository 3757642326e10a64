package epic.mychart.android.library.session;

import epic.mychart.android.library.api.classes.WPAPIIdleTimer;

/**
 * The signed-in session's idle timer as the components reach it; the timer itself is
 * WPAPIIdleTimer, which times only while a user is signed in.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    /**
     * Starts the idle time over; called on every user action.
     */
    public static void resetIdleTimer() {
        WPAPIIdleTimer.resetTimer();
    }

    /**
     * Starts timing the session's idle time, e.g. when a signed-in screen comes to the front.
     */
    public static void startIdleTimer() {
        WPAPIIdleTimer.resetTimer();
    }

    /**
     * Stops timing, e.g. while the session is ending or a screen that must not time out is shown.
     */
    public static void stopIdleTimer() {
        WPAPIIdleTimer.stopTimer();
    }

    /**
     * Ends the session's timing, e.g. when a screen that drops the session closes.
     */
    public static void reset() {
        WPAPIIdleTimer.stopTimer();
    }
}
