package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;

/**
 * The organisations' servers as the organisation lists load them.
 */
final class WebServerRepository {

    private WebServerRepository() {
    }

    /**
     * Receives the loaded servers, or the error that kept them from loading.
     */
    interface WebServerLoadCallback {
        void onWebServersLoaded(ServerListResult<WebServer> result);

        void onWebServersError(ErrorResult error);
    }
}
