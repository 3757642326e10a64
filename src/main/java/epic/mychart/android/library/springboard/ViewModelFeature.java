package epic.mychart.android.library.springboard;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;

/**
 * The organisation's custom features, as the session keeps them.
 */
public final class ViewModelFeature {

    /**
     * Receives the custom features: null when the session has none.
     */
    public interface Callback {
        void onSuccess(ServerListResult<CustomFeature> customFeatures);

        void onError(ErrorResult error);
    }

    private ViewModelFeature() {
    }

    public static void loadFeatures(Callback callback) {
        ArrayList<CustomFeature> features = SessionUtil.getCustomFeatures();
        if (features == null || features.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        ServerListResult<CustomFeature> result = new ServerListResult<>();
        result.setItems(new ArrayList<>(features));
        callback.onSuccess(result);
    }
}
