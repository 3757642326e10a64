package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

import java.util.List;

/**
 * Receives the MyChart Now features available to the current patient.
 */
public interface IWPMyChartNowFeatureListListener {

    void onGetMyChartNowFeatures(List<String> features);

    void onNotGetMyChartNowFeaturesWithError(WPAPIError error);
}
