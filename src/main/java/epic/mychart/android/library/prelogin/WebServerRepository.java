package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.ResponseParser;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The organisations' servers as the organisation lists load them.
 */
public final class WebServerRepository {

    private WebServerRepository() {
    }

    /**
     * Receives the loaded servers, or the error that kept them from loading.
     */
    public interface WebServerLoadCallback {
        void onWebServersLoaded(ServerListResult<WebServer> result);

        void onWebServersError(ErrorResult error);
    }

    /**
     * Loads the organisations' servers from the phonebook: the custom phonebook the user set, or
     * the app's own. The callback hears the answer on the main thread.
     */
    public static void loadWebServers(Context context, WebServerLoadCallback callback) {
        final String url = WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK
                ? CookieStore.getString(MyChartManager.sPrefKeyCustomServer)
                : context.getString(R.string.Branding_Phonebook_URL);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = OkHttpClientSingleton.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("phonebook answered " + response.code());
                }
                ServerListResult<WebServer> result = ResponseParser.parseList(
                        ResponseParser.createParser(response.body().string()), "WebServer", "WebServers", WebServer.class);
                handler.post(() -> callback.onWebServersLoaded(result));
            } catch (Exception e) {
                handler.post(() -> callback.onWebServersError(new ErrorResult(e)));
            }
        }).start();
    }
}
