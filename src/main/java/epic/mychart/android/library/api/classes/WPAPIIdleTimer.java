package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;

/**
 * Ends an idle session: while a user is signed in, each user interaction restarts the timer, and
 * when no interaction comes for the timeout the listener is told and the idle-timeout activity,
 * if the application set one, is started.
 */
public final class WPAPIIdleTimer {

    /**
     * Told when the signed-in session has been idle for the timeout.
     */
    public interface IWPOnIdleTimeoutListener {
        void onIdleTimeout();
    }

    private static final long DEFAULT_TIMEOUT_MS = 15 * 60 * 1000L;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Runnable sTimeoutRunnable = WPAPIIdleTimer::onTimeout;
    private static long sTimeoutMs = DEFAULT_TIMEOUT_MS;
    private static IWPOnIdleTimeoutListener sListener;

    private WPAPIIdleTimer() {
    }

    public static void setOnIdleTimeoutListener(IWPOnIdleTimeoutListener listener) {
        sListener = listener;
    }

    /**
     * Sets the idle time after which the session times out; values of zero or less keep the
     * default of 15 minutes.
     */
    public static void setTimeout(long timeoutMs) {
        sTimeoutMs = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
    }

    /**
     * Restarts the idle timer. Nothing is timed while no user is signed in.
     */
    public static void resetTimer() {
        sHandler.removeCallbacks(sTimeoutRunnable);
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            sHandler.postDelayed(sTimeoutRunnable, sTimeoutMs);
        }
    }

    /**
     * Stops the idle timer, e.g. on logout.
     */
    public static void stopTimer() {
        sHandler.removeCallbacks(sTimeoutRunnable);
    }

    private static void onTimeout() {
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        if (sListener != null) {
            sListener.onIdleTimeout();
        }
        WPAPIApplication application = WPAPIApplication.getApplication();
        Class<? extends Activity> activityClass = application != null ? application.getIdleTimeoutActivityClass() : null;
        if (activityClass != null) {
            Context context = application.getContext();
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
