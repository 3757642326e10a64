package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Reads the server's dates and formats dates for display in the user's locale.
 */
public final class DateUtil {

    /**
     * Display formats that depend on the user's locale and 12/24-hour setting.
     */
    public enum DateFormatType {
        /**
         * Date and time, e.g. Jan 5, 2025 3:30 PM.
         */
        FULL,
        /**
         * Time in the user's 12/24-hour setting.
         */
        TIME,
        /**
         * Time on the 24-hour clock.
         */
        TIME_24,
        /**
         * Weekday and full date, e.g. Sunday, January 5, 2025.
         */
        DAY_IN_WEEK_AND_FULL_MONTH,
        /**
         * The server's date format, yyyy-MM-dd.
         */
        SERVER
    }

    /**
     * Locale-aware formats given by the fields they show.
     */
    public enum DateFormatStyle {
        LONG_MONTH_DATE("MMMMd"),
        LONG_MONTH_DATE_YEAR("MMMMdyyyy"),
        MEDIUM_MONTH_DATE("MMMd"),
        MEDIUM_MONTH_DATE_YEAR("MMMdyyyy"),
        SHORT_MONTH_DATE_YEAR("Mdyyyy"),
        SHORT_HOURS_MINUTES("jmm");

        private final String mSkeleton;

        DateFormatStyle(String skeleton) {
            mSkeleton = skeleton;
        }
    }

    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String[] SERVER_DATE_TIMES = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            SERVER_DATE
    };

    private DateUtil() {
    }

    /**
     * Reads a server date (yyyy-MM-dd, or an ISO date and time) as a date in the device's zone.
     */
    @Nullable
    public static Date getDateFromServerDateFormat(@Nullable String serverDate) {
        return parse(serverDate, TimeZone.getDefault());
    }

    /**
     * Reads a server ISO date and time; an offset in the text (e.g. -05:00 or Z) is honoured,
     * otherwise the time is taken as UTC.
     */
    @Nullable
    public static Date getDateTimeWithTimeZoneFromServerDateFormat(@Nullable String isoDateTime) {
        return parse(isoDateTime, TimeZone.getTimeZone("UTC"));
    }

    @Nullable
    public static Date parseDate(@Nullable String value, DateFormatType type) {
        if (type == DateFormatType.SERVER) {
            return getDateFromServerDateFormat(value);
        }
        return getDateTimeWithTimeZoneFromServerDateFormat(value);
    }

    @Nullable
    private static Date parse(@Nullable String value, TimeZone zone) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        String text = value.trim();
        for (String pattern : SERVER_DATE_TIMES) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(pattern.equals(SERVER_DATE) ? TimeZone.getDefault() : zone);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // Try the next pattern.
            }
        }
        return null;
    }

    public static String getDateString(@Nullable Date date, DateFormatStyle style) {
        if (date == null) {
            return "";
        }
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), style.mSkeleton);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @return The hour alone in the user's 12/24-hour setting, e.g. 3 PM or 15.
     */
    public static String getDateStringShortHour(@Nullable Date date, Context context) {
        if (date == null) {
            return "";
        }
        String skeleton = DateFormat.is24HourFormat(context) ? "H" : "ha";
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Context context, @Nullable Date date, DateFormatType type) {
        return formatDate(context, date, type, null);
    }

    /**
     * Formats the date, in the given zone when there is one.
     */
    public static String formatDate(Context context, @Nullable Date date, DateFormatType type, @Nullable TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        String pattern;
        switch (type) {
            case TIME:
                pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), DateFormat.is24HourFormat(context) ? "Hmm" : "hmma");
                break;
            case TIME_24:
                pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "Hmm");
                break;
            case DAY_IN_WEEK_AND_FULL_MONTH:
                pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMdyyyy");
                break;
            case SERVER:
                pattern = SERVER_DATE;
                break;
            case FULL:
            default:
                pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(),
                        DateFormat.is24HourFormat(context) ? "MMMdyyyyHmm" : "MMMdyyyyhmma");
                break;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, type == DateFormatType.SERVER ? Locale.US : Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /**
     * Formats the date with its weekday; the same as formatDate for DAY_IN_WEEK_AND_FULL_MONTH.
     */
    public static String formatDateWithDay(Context context, @Nullable Date date, DateFormatType type, @Nullable TimeZone timeZone) {
        if (type != DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH && type != DateFormatType.FULL) {
            return formatDate(context, date, type, timeZone);
        }
        String day = date != null ? formatWeekday(date, timeZone) : "";
        return type == DateFormatType.FULL ? day + ", " + formatDate(context, date, type, timeZone)
                : formatDate(context, date, type, timeZone);
    }

    private static String formatWeekday(Date date, @Nullable TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static Date getBeginningOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isSameDay(@Nullable Date first, @Nullable Date second) {
        if (first == null || second == null) {
            return false;
        }
        return getBeginningOfDay(first).equals(getBeginningOfDay(second));
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public static boolean isDateToday(@Nullable Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isToday(@Nullable Date date) {
        return isDateToday(date);
    }

    public static boolean isDateTomorrow(@Nullable Date date) {
        return isSameDay(date, addDays(new Date(), 1));
    }

    public static boolean isTomorrow(@Nullable Date date) {
        return isDateTomorrow(date);
    }

    public static boolean isDateYesterday(@Nullable Date date) {
        return isSameDay(date, addDays(new Date(), -1));
    }

    public static boolean isDateInPast(@Nullable Date date) {
        return date != null && date.before(new Date());
    }

    /**
     * @return Whether the date is before the start of tomorrow (today or earlier).
     */
    public static boolean isDateBeforeTomorrow(@Nullable Date date) {
        return date != null && date.before(getBeginningOfDay(addDays(new Date(), 1)));
    }

    /**
     * @return Whole days from the date's day to today; 0 for today or a null date.
     */
    public static int getDaysSinceDate(@Nullable Date date) {
        if (date == null) {
            return 0;
        }
        long millis = getBeginningOfDay(new Date()).getTime() - getBeginningOfDay(date).getTime();
        return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
    }
}
