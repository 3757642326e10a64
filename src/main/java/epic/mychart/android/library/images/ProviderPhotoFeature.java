/*
 * Reports whether the current session has the provider photos feature enabled. ProviderImageLoader
 * makes the same check before choosing the blob endpoint.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionUtil;

public final class ProviderPhotoFeature {

    public static boolean isProviderPhotosEnabled() {
        return SessionUtil.isFeatureEnabled(AuthenticateResponse.Feature.PROVIDER_PHOTOS);
    }
}
