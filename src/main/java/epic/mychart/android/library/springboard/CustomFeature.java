package epic.mychart.android.library.springboard;

/**
 * A feature the organisation adds to the app, opened outside the library's own screens.
 */
public class CustomFeature {

    /**
     * What a launched feature opens.
     */
    public enum LaunchFeatureType {
        UNKNOWN
    }
}
