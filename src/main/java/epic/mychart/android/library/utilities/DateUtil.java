package epic.mychart.android.library.utilities;

import java.util.Date;

/**
 * Reads dates that the library keeps or receives in the web services' formats.
 */
public final class DateUtil {

    /**
     * The format a date text is in: SERVER is any of the web services' date-time formats.
     */
    public enum DateFormatType {
        SERVER
    }

    private DateUtil() {
    }

    /**
     * @return The date, or null when the text is empty or not in the format.
     */
    public static Date parseDate(String value, DateFormatType type) {
        return DateFormatter.parseDate(value);
    }
}
