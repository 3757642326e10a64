package epic.mychart.android.library.webapp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The HTTP headers that the app's web screens send with the pages they load from the
 * organisation's site.
 */
public final class WebAppHeaders {

    private WebAppHeaders() {
    }

    /**
     * @return The headers of a page request: the language the app shows its text in.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }
}
