package epic.mychart.android.library.webapp;

/**
 * Callbacks through which the page's script reports back to the web view screens.
 */
public final class WebAppInterface {

    /** The result of an element check run on the page (Android.findElement). */
    public interface IConditionListener {
        void onConditionMet();

        void onConditionNotMet();
    }

    /** The page asked to close the window or to go to a path. */
    public interface INavigationListener {
        void onClose();

        void onNavigate(String url);
    }

    private WebAppInterface() {
    }
}
