package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * Adapter class to map a ResultCallback2 to a WebServerLoadCallback
 */
final class WebServerCallbackAdapter implements ResultCallback2<ServerListResult<WebServer>> {
    private final WebServerRepository.WebServerLoadCallback callback;

    /**
     * Creates a WebServerCallbackAdapter for the given WebServerLoadCallback
     * @param callback The callback to map to
     */
    WebServerCallbackAdapter(WebServerRepository.WebServerLoadCallback callback) { this.callback = callback; }

    @Override
    public void onSuccess(ServerListResult<WebServer> result) {
        // A null callback makes both results no-ops instead of throwing.
        if (callback != null) {
            callback.onWebServersLoaded(result);
        }
    }

    @Override
    public void onError(ErrorResult result) {
        if (callback != null) {
            callback.onWebServersError(result);
        }
    }
}
