package epic.mychart.android.library.utilities;

import android.net.Uri;

/**
 * Adds query parameters to a URL.
 */
public final class UrlParameterBuilder {

    private UrlParameterBuilder() {
    }

    /**
     * The URL with name=value appended to its query; value is added as given, so an encoded value
     * stays encoded once.
     */
    public static String addParameter(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        String parameter = name + "=" + (value == null ? "" : value);
        String newQuery = query == null || query.isEmpty() ? parameter : query + "&" + parameter;
        return uri.buildUpon().encodedQuery(newQuery).build().toString();
    }
}
