/*
 * Sorts a date into one of four day parts by its hour in the default time zone and maps each part
 * to a localized string resource.
 */
package com.brivitra.patientengagement.happeningsoon.schedule;

import android.content.Context;

import com.brivitra.patientengagement.happeningsoon.R;

import java.util.Calendar;
import java.util.Date;

public enum TimeOfDay {
    MORNING,

    AFTERNOON,

    EVENING,

    NIGHT;

    public static TimeOfDay fromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 0 to 11 are morning, 12 to 15 afternoon, 16 to 19 evening and 20 to 23 night, so
        // 02:00 counts as morning and 16:00 as evening.
        if (hour < 12) return MORNING;
        if (hour < 16) return AFTERNOON;
        if (hour < 20) return EVENING;
        return NIGHT;
    }

    public static String getDisplayName(TimeOfDay timeOfDay, Context context) {
        int stringId;

        switch (timeOfDay) {
            case MORNING: stringId = R.string.wp_happening_soon_time_morning; break;
            case AFTERNOON: stringId = R.string.wp_happening_soon_time_afternoon; break;
            case EVENING: stringId = R.string.wp_happening_soon_time_evening; break;
            case NIGHT: stringId = R.string.wp_happening_soon_time_night; break;
            // Each of the four values has a case, so this is reached only by a value not listed; a
            // null argument throws at the switch instead.
            default:
                return "";
        }

        return context.getString(stringId);
    }
}
