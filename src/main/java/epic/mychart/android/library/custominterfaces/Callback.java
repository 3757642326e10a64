package epic.mychart.android.library.custominterfaces;

/**
 * A callback with no result.
 */
public interface Callback {
    void onCallback();
}
