/*
 * Adapts a web-service failure to the deep-link callback, so the caller gets a result either way.
 */
package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

final class DeepLinkErrorListener implements OnWebServiceErrorListener {
    final PushDeepLinks.DeepLinkCallback callback;

    DeepLinkErrorListener(PushDeepLinks.DeepLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException ex) {
        // The exception is dropped; a failed request reaches the callback only as a null payload.
        callback.onResult(null);
    }
}
