package epic.mychart.android.library.general;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.UrlHelper;

/**
 * The identity providers' hosts that the legacy login page signed in through (SAML), so that
 * their sessions end when the user logs out: each tracked host with the pages visited on it.
 */
public final class SamlSessionTracker {

    /** Tracked hosts, each with the URLs whose cookies belong to its session. */
    private static final Map<String, List<String>> sSessions = new HashMap<>();
    private static String sLoggedInValue;

    private SamlSessionTracker() {
    }

    /**
     * A SAML login opened in the browser: the link's host is tracked.
     */
    public static synchronized void trackExternalLaunch(String url) {
        String host = hostOf(url);
        if (host != null && !sSessions.containsKey(host)) {
            sSessions.put(host, new ArrayList<>());
        }
    }

    /**
     * A SAML login started on the host (scheme://host).
     */
    public static synchronized void trackSamlLogin(String host) {
        if (!sSessions.containsKey(host)) {
            sSessions.put(host, new ArrayList<>());
        }
    }

    public static synchronized boolean isTracked(String host) {
        return sSessions.containsKey(host);
    }

    public static synchronized void remove(String host) {
        sSessions.remove(host);
    }

    /**
     * The login on the host finished: its session is the pages visited and the organisation's
     * base URL on that host.
     */
    public static synchronized void saveSession(List<String> urls, String host, String baseUrl, WebServer server) {
        List<String> session = new ArrayList<>(urls);
        session.add(baseUrl);
        sSessions.put(host, session);
    }

    /**
     * The value the identity provider gave for the signed-in state (samlLoggedIn).
     */
    public static synchronized void setLoggedInValue(String value) {
        sLoggedInValue = value;
    }

    /**
     * The user logged out: the cookies of every tracked session are cleared and nothing stays
     * tracked.
     */
    public static synchronized void onLogout(Activity activity, Runnable onComplete, boolean flush) {
        for (List<String> urls : sSessions.values()) {
            for (String url : urls) {
                UrlHelper.clearUrl(url, flush);
            }
        }
        sSessions.clear();
        sLoggedInValue = null;
        if (onComplete != null) {
            onComplete.run();
        }
    }

    private static String hostOf(String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        return uri.getScheme() == null || uri.getHost() == null ? null : uri.getScheme() + "://" + uri.getHost();
    }
}
