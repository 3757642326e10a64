package epic.mychart.android.library.utilities;

import android.content.Context;

import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;

/**
 * Sorts the organisation's custom features for a screen: those that can open on this device (a web
 * page, or an app) are passed on to the screen's updater.
 */
public class FeatureLoader {

    /**
     * Receives the features a screen can show.
     */
    public interface FeatureUpdater {
        void onFeaturesLoaded(ArrayList<CustomFeature> features);
    }

    private final FeatureUpdater mUpdater;

    public FeatureLoader(FeatureUpdater updater) {
        mUpdater = updater;
    }

    public void loadFeatures(Context context, ArrayList<CustomFeature> features) {
        ArrayList<CustomFeature> loaded = new ArrayList<>();
        if (features != null) {
            for (CustomFeature feature : features) {
                if (feature.getLaunchType() != CustomFeature.LaunchFeatureType.UNKNOWN) {
                    loaded.add(feature);
                }
            }
        }
        mUpdater.onFeaturesLoaded(loaded);
    }
}
