/*
 * Turns appointment times and time spans into localized display strings at the precision chosen by
 * a TimeDisplayStyle. formatTime handles a single moment and formatTimeSpan a start and end pair;
 * both pick their wording from string and plural resources, and use DateUtil for day checks and
 * formatting. Spans longer than 90 minutes are phrased in whole hours through hoursBetween,
 * shorter ones in minutes through minutesBetween. All methods are static and stateless, and each
 * Calendar they build uses the device's default time zone.
 */
package com.brivitra.patientengagement.happeningsoon.format;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.schedule.TimeDisplayStyle;
import com.brivitra.patientengagement.happeningsoon.schedule.TimeOfDay;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HappeningTimeFormatter {
    /**
     * Truncates toward zero, so a span of 89 minutes 59 seconds gives 89, and an end before the
     * start gives a negative count.
     */
    private static int minutesBetween( Date start, Date end ) {
        long diff = (end.getTime() - start.getTime());
        return (int)TimeUnit.MINUTES.convert( diff, TimeUnit.MILLISECONDS );
    }

    /**
     * Compares only the hour and minute fields and ignores the date. A span crossing midnight is
     * counted into the next day, for example 23:00 to 01:00 gives 2.
     */
    private static int hoursBetween( Date start, Date end ) {
        // The dates are discarded, so 9:00 on one day to 10:00 on the next gives 1, not 25.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime( start );

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime( end );

        int startHour = startCalendar.get( Calendar.HOUR_OF_DAY );
        int endHour = endCalendar.get( Calendar.HOUR_OF_DAY );

        int startMin = startCalendar.get( Calendar.MINUTE );
        int endMin = endCalendar.get( Calendar.MINUTE );

        // Starts from the plain hour difference, which is negative before the wrap check when the
        // end falls on the next day.
        int totalHours = endHour - startHour;

        // An end earlier in the day than the start is taken to be on the next day.
        if (endHour * 60 + endMin < startHour * 60 + startMin) {
            totalHours += 24;
        }

        // Rounds up when the minute difference is more than 30 and down when it is less than -30.
        // For example, 9:10 to 11:45 is 2 hours plus a 35-minute difference, giving 3. 9:40 to
        // 11:10 gives 2.
        if (endMin - startMin > 30) {
            totalHours += 1;
        } else if (endMin - startMin < -30) {
            totalHours -= 1;
        }

        return totalHours;
    }

    /**
     * Minutes above 30 round up and 30 or fewer round down, so 9:31 becomes 10:00 and 9:30 becomes
     * 9:00; adding an hour at 23:45 moves to midnight of the next day.
     */
    private static Date roundToNearestHour( Date date ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );

        if (calendar.get( Calendar.MINUTE ) > 30) {
            calendar.add( Calendar.HOUR, 1 );
        }

        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );

        return calendar.getTime();
    }

    /**
     * Only the hour is shown, taken from the rounded date, so 14:40 is shown as the 15:00 hour.
     */
    private static String formatHourShort( Date date, Context context ) {
        return DateUtil.getDateStringShortHour( roundToNearestHour( date ), context );
    }

    /** Gets the display description for a day that includes some preformatted words like "Today" and "Tomorrow" */
    public static String getRelativeDayString( Date date, Context context ) {
        if (DateUtil.isDateYesterday( date )) {
            return context.getString( R.string.wp_happening_soon_time_yesterday );
        } else if (DateUtil.isDateToday( date )) {
            return context.getString( R.string.wp_happening_soon_time_today );
        } else if (DateUtil.isDateTomorrow( date )) {
            return context.getString( R.string.wp_happening_soon_time_tomorrow );
        } else {
            // Any other date, past or future, gets a medium month-and-day string with no relative
            // word.
            return DateUtil.getDateString( date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE );
        }
    }

    /** Formats a single time based on the given configuration */
    public static String formatTime( Date dateTime, TimeDisplayStyle timeDisplayStyle, Context context ) {
        // A null style throws from the switch; each of the four styles has a case, so the
        // empty-string default is reached only by a style not listed here.
        switch (timeDisplayStyle) {
            case EXACT:
                return context.getString( R.string.wp_happening_soon_time_exact, DateUtil.getDateString( dateTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES ) );
            case NEARBY:
                return context.getString( R.string.wp_happening_soon_time_nearby, formatHourShort( dateTime, context ) );
            case TIME_OF_DAY:
                return TimeOfDay.getDisplayName( TimeOfDay.fromDate( dateTime ), context );
            case DAY_ONLY:
                return getRelativeDayString( dateTime, context );
            default:
                return "";
        }
    }

    /**
     * The minute count is computed once and shared by every branch; 90 minutes or fewer is phrased
     * in minutes, more in hours. For example, 9:00 to 10:31 is 91 minutes, and hoursBetween gives
     * 1 plus 1 for the 31-minute difference, so it reads as 2 hours.
     */
    public static String formatTimeSpan( Date start, Date end, TimeDisplayStyle timeDisplayStyle, Context context ) {
        int minutes = minutesBetween( start, end );

        switch (timeDisplayStyle) {
            case EXACT:
                String startTime = DateUtil.getDateString( start, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES );
                String endTime = DateUtil.getDateString( end, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES );
                return context.getString( R.string.wp_happening_soon_timespan_exact, startTime, endTime );
            case NEARBY:
                // Only the start is rounded; the duration still comes from the exact start and
                // end.
                String nearbyTime = formatHourShort( start, context );

                if (minutes > 90) {
                    int hours = hoursBetween( start, end );
                    // The count picks the plural form and is also passed as a format argument
                    // after the rounded start hour.
                    return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_nearby_hours, hours, nearbyTime, hours );
                }

                return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_nearby_minutes, minutes, nearbyTime, minutes );
            case TIME_OF_DAY:
                // The bucket comes from the start alone, so a span from 15:00 to 18:00 is still
                // labeled afternoon.
                TimeOfDay time = TimeOfDay.fromDate( start ) ;

                if (minutes > 90) {
                    int hours = hoursBetween( start, end );
                    switch (time) {
                        case MORNING: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_morning_hours, hours, hours );
                        case AFTERNOON: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_afternoon_hours, hours, hours );
                        case EVENING: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_evening_hours, hours, hours );
                        case NIGHT: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_night_hours, hours, hours );
                    }
                    // Reached only if no case above matched; control then leaves the outer switch
                    // and uses the duration-only wording below.
                    break;
                }

                switch (time) {
                    case MORNING: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_morning_minutes, minutes, minutes );
                    case AFTERNOON: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_afternoon_minutes, minutes, minutes );
                    case EVENING: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_evening_minutes, minutes, minutes );
                    case NIGHT: return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_timeofday_night_minutes, minutes, minutes );
                }
                break;
            // DAY_ONLY shows only the length of the span, with neither a start time nor a day.
            case DAY_ONLY:
                break;
            default:
                return "";
        }

        // Shared ending for DAY_ONLY and for any unmatched day part, using the same 90-minute
        // threshold as the other styles.
        if (minutes > 90) {
            int hours = hoursBetween( start, end );
            return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_durationonly_hours, hours, hours );
        }

        return context.getResources().getQuantityString( R.plurals.wp_happening_soon_timespan_durationonly_minutes, minutes, minutes );
    }
}
