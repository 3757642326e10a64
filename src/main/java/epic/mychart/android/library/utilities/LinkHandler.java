package epic.mychart.android.library.utilities;

/**
 * Handling of a feature's links while a screen loads them.
 */
public final class LinkHandler {

    private LinkHandler() {
    }

    /**
     * Told when the links are handled; asked whether the screen is going away, in which case link
     * handling stops.
     */
    public interface Listener {
        void onComplete();

        boolean isFinishing();
    }
}
