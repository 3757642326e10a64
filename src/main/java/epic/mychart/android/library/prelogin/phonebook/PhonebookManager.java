package epic.mychart.android.library.prelogin.phonebook;

import android.content.Context;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerRepository;

/**
 * Loads the phonebook, the organisations' servers, for the organisation selection.
 */
public final class PhonebookManager {

    private PhonebookManager() {
    }

    /**
     * Receives the loaded phonebook on the main thread, or the error that kept it from loading.
     */
    public interface PhonebookListener {
        void onPhonebookLoaded(ServerListResult<WebServer> phonebook, boolean isFromServer, boolean needsUpdate);

        void onPhonebookLoadFailed(ErrorResult error);
    }

    /**
     * Loads the phonebook from the server (the custom phonebook the user set, or the app's own).
     */
    public static void loadPhonebook(Context context, PhonebookListener listener) {
        WebServerRepository.loadWebServers(context, new WebServerRepository.WebServerLoadCallback() {
            @Override
            public void onWebServersLoaded(ServerListResult<WebServer> result) {
                listener.onPhonebookLoaded(result, true, false);
            }

            @Override
            public void onWebServersError(ErrorResult error) {
                listener.onPhonebookLoadFailed(error);
            }
        });
    }
}
