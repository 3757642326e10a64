package epic.mychart.android.library.utilities;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/**
 * Null-safe string checks and the text clean-ups used on web service replies and URLs.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return isNullOrEmpty(text);
    }

    /**
     * True for null, empty, or text made only of white space.
     */
    public static boolean isNullOrWhiteSpace(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isBlank(String text) {
        return isNullOrWhiteSpace(text);
    }

    /**
     * Two nulls are equal; a null never equals a string.
     */
    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Removes every space character, e.g. from an entered phone number or e-mail address.
     */
    public static String trimSpaces(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }

    /**
     * Lower-cases a reply with its white space removed, so that tags can be matched as text.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.replaceAll("\\s", "").toLowerCase(Locale.US);
    }

    /**
     * Decodes a URL's escapes and lower-cases it, so that query text can be matched as written.
     */
    public static String clean(String url) {
        return url == null ? "" : Uri.decode(url).toLowerCase(Locale.US);
    }

    /**
     * Wraps an HTML fragment in a page that scales to the device width.
     */
    public static String formatHtml(Context context, String html) {
        if (html == null) {
            html = "";
        }
        if (html.toLowerCase(Locale.US).contains("<html")) {
            return html;
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + html + "</body></html>";
    }
}
