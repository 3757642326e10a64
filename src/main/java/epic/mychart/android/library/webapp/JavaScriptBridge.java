package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The object the web view exposes to the page as "Android": the injected scripts call
 * findElement (with a count of matching elements), closeWindow and getUriPath, and the bridge hands each call to the listener that the
 * screen set for its current check.
 */
public class JavaScriptBridge {

    /** Back navigation inside a web workflow. */
    public interface NavigationListener {
        void onNavigateBack();

        void onCheckPreviousStep();
    }

    private final Activity mActivity;
    private WebAppInterface.IConditionListener mConditionListener;
    private WebAppInterface.INavigationListener mNavigationListener;
    private boolean mDownloadsAllowed;

    public JavaScriptBridge(Activity activity) {
        mActivity = activity;
    }

    public void setListener(WebAppInterface.IConditionListener listener) {
        mConditionListener = listener;
    }

    public void setListener(WebAppInterface.INavigationListener listener) {
        mNavigationListener = listener;
    }

    public void setDownloadsAllowed(boolean downloadsAllowed) {
        mDownloadsAllowed = downloadsAllowed;
    }

    @JavascriptInterface
    public void findElement(int count) {
        WebAppInterface.IConditionListener listener = mConditionListener;
        if (listener == null) {
            return;
        }
        if (count > 0) {
            listener.onConditionMet();
        } else {
            listener.onConditionNotMet();
        }
    }

    @JavascriptInterface
    public void closeWindow() {
        if (mNavigationListener != null) {
            mNavigationListener.onClose();
        } else {
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public void getUriPath(String path) {
        if (mNavigationListener != null && path != null) {
            mNavigationListener.onNavigate(path);
        }
    }
}
