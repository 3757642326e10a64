package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.webkit.CookieManager;

import java.util.Locale;

/**
 * URL clean-ups for the web screens, and clearing the cookies a web login left behind.
 */
public final class UrlHelper {

    private static final String EXPIRED = "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";

    private UrlHelper() {
    }

    public static String decode(String url) {
        return Uri.decode(url);
    }

    /**
     * Trims the URL; null stays null.
     */
    public static String normalize(String url) {
        return url == null ? null : url.trim();
    }

    /**
     * A trimmed URL with https:// in front when it has no scheme.
     */
    public static String prepareUrl(String url) {
        if (url == null) {
            return null;
        }
        String prepared = url.trim();
        if (!prepared.toLowerCase(Locale.US).matches("^[a-z][a-z0-9+.-]*://.*")) {
            prepared = "https://" + prepared;
        }
        return prepared;
    }

    /**
     * Expires every cookie the web view holds for the URL; with flush set, the change is written
     * to storage at once.
     */
    public static void clearUrl(String url, boolean flush) {
        if (url == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                int equals = cookie.indexOf('=');
                String name = (equals >= 0 ? cookie.substring(0, equals) : cookie).trim();
                if (!name.isEmpty()) {
                    cookieManager.setCookie(url, name + EXPIRED);
                }
            }
        }
        if (flush) {
            cookieManager.flush();
        }
    }

    public static void clearSessionCookies(String url, boolean flush) {
        clearUrl(url, flush);
    }

    /**
     * The URI without the query parameter name when it has the given value; other parameters keep
     * their order.
     */
    public static Uri removeQueryParameter(Uri uri, String name, String value) {
        if (uri == null || uri.isOpaque()) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String parameter : uri.getQueryParameterNames()) {
            for (String parameterValue : uri.getQueryParameters(parameter)) {
                if (!(parameter.equals(name) && parameterValue.equals(value))) {
                    builder.appendQueryParameter(parameter, parameterValue);
                }
            }
        }
        return builder.build();
    }
}
