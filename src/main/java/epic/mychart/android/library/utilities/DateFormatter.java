package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates for display and reads and writes the date formats of the MyChart web services.
 */
public final class DateFormatter {

    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    private static final String SERVER_TIME_PATTERN = "HH:mm:ss";

    /**
     * The date-time patterns the server sends, tried in order when no style is given.
     */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            SERVER_DATE_PATTERN,
            "MM/dd/yyyy h:mm:ss a",
            "MM/dd/yyyy"
    };

    public enum DateFormatStyle {
        DATE,
        TIME,
        MEDIUM,
        LONG,
        MEDIUM_DATE_AND_TIME,
        RELATIVE,
        SERVER_DATE,
        SERVER_TIME
    }

    public enum Style {
        FULL,
        DAY_IN_WEEK_AND_FULL_MONTH,
        RELATIVE
    }

    public enum DateFormatType {
        SERVER_DATE
    }

    private DateFormatter() {
    }

    // region parsing

    /**
     * Reads a server date or date-time in any of the server's formats; null when it can't be read.
     */
    public static Date parseDate(String value) {
        if (StringUtil.isNullOrWhiteSpace(value)) {
            return null;
        }
        for (String pattern : SERVER_PATTERNS) {
            Date date = parse(value.trim(), pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    public static Date parseDate(String value, DateFormatStyle style) {
        if (StringUtil.isNullOrWhiteSpace(value)) {
            return null;
        }
        if (style == DateFormatStyle.SERVER_TIME) {
            return parse(value.trim(), SERVER_TIME_PATTERN);
        }
        if (style == DateFormatStyle.SERVER_DATE) {
            return parse(value.trim(), SERVER_DATE_PATTERN);
        }
        return parseDate(value);
    }

    public static Date parse(String value, DateFormatType type) {
        return parseDate(value, DateFormatStyle.SERVER_DATE);
    }

    private static Date parse(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    // endregion

    // region formatting

    public static String formatDate(Context context, Date date) {
        return formatDate(context, date, DateFormatStyle.DATE);
    }

    public static String formatDate(Context context, Date date, DateFormatStyle style) {
        return format(context, date, style);
    }

    public static String format(Context context, Date date, DateFormatStyle style) {
        if (date == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        switch (style) {
            case SERVER_DATE:
                return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).format(date);
            case SERVER_TIME:
                return new SimpleDateFormat(SERVER_TIME_PATTERN, Locale.US).format(date);
            case TIME:
                return context != null ? android.text.format.DateFormat.getTimeFormat(context).format(date)
                        : DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
            case MEDIUM:
                return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
            case LONG:
                return DateFormat.getDateInstance(DateFormat.LONG, locale).format(date);
            case MEDIUM_DATE_AND_TIME:
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(date);
            case RELATIVE:
                return relative(date);
            case DATE:
            default:
                return context != null ? android.text.format.DateFormat.getDateFormat(context).format(date)
                        : DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
        }
    }

    public static String format(Context context, Date date, Style style) {
        return format(context, date, style, null);
    }

    /**
     * Formats date in timeZone (the device's zone when null).
     */
    public static String format(Context context, Date date, Style style, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        if (style == Style.RELATIVE) {
            return relative(date);
        }
        String pattern = style == Style.DAY_IN_WEEK_AND_FULL_MONTH ? "EEEE, MMMM d" : "EEEE, MMMM d, yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    private static String relative(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    // endregion

    /**
     * Moves calendar back to midnight of its day.
     */
    public static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * True when date falls on a day after today.
     */
    public static boolean isFutureDate(Date date) {
        if (date == null) {
            return false;
        }
        Calendar tomorrow = Calendar.getInstance();
        setStartOfDay(tomorrow);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return !date.before(tomorrow.getTime());
    }
}
