package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * The library's log, written to the system log under one tag.
 */
public final class Logger {

    private static final String TAG = "MyChart";
    private static final Logger sInstance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return sInstance;
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs the message with the error's exception, when it has one.
     */
    public void error(ErrorResult error, String message) {
        Throwable throwable = error == null ? null : error.getThrowable();
        if (throwable != null) {
            Log.e(TAG, message, throwable);
        } else {
            Log.e(TAG, message);
        }
    }
}
