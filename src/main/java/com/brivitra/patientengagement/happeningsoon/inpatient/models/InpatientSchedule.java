/*
 * Sorts a schedule of inpatient events, read by Gson from the "Events" array, into up to four
 * display sections based on the device's current date and time. getSections parses each event's
 * ISO start and end strings through DateUtil, falls back to the event's Date getters when a string
 * does not parse, and puts the event in one bucket. Each non-empty bucket is ordered by sortEvents
 * and wrapped in a Section with a localized title, always in the order yesterday,
 * earlier today, later today, tomorrow.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.schedule.Section;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class InpatientSchedule {

    /**
     * getSections iterates this list directly, so it must be populated before that call.
     */
    @SerializedName("Events")
    private ArrayList<Event> _events;

    /**
     * Groups the events into yesterday, earlier today, later today and tomorrow sections, each sorted by start time.
     */
    public ArrayList getSections(Context context) {
        // The section titles are loaded from resources through the Context, so without one an
        // empty list is returned instead of untitled sections.
        if (context == null) {
            return new ArrayList<Section>();
        }
        ArrayList<Event> yesterdayEvents = new ArrayList<>();
        ArrayList<Event> earlierTodayEvents = new ArrayList<>();
        ArrayList<Event> laterTodayEvents = new ArrayList<>();
        ArrayList<Event> tomorrowEvents = new ArrayList<>();
        // Captured once, so every event in this pass is compared against the same instant.
        Date now = new Date();
        for (Event event : _events) {
            // The ISO string with time zone takes priority; the plain Date getter is consulted
            // only when that string does not parse.
            Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getStartIsoTime());
            if (start == null) {
                start = event.getStartInstant();
            }
            // An event with no usable start cannot be placed on any day, so it is dropped.
            if (start == null) {
                continue;
            }
            Date end = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getEndIsoTime());
            if (end == null) {
                end = event.getEndInstant();
            }
            // An event with no end is treated as instantaneous, so it moves to earlier today as
            // soon as its start has passed.
            if (end == null) {
                end = start;
            }
            if (DateUtil.isDateYesterday(start)) {
                yesterdayEvents.add(event);
            } else if (DateUtil.isDateToday(start)) {
                // Today's events are split on end time, not start: at 10:00 an event running
                // 9:00–11:00 is still later today, while one running 8:00–9:30 is earlier today.
                if (end.before(now)) {
                    earlierTodayEvents.add(event);
                } else {
                    laterTodayEvents.add(event);
                }
            } else if (DateUtil.isDateTomorrow(start)) {
                // Events on any day other than yesterday, today or tomorrow match no branch and
                // appear in no section.
                tomorrowEvents.add(event);
            }
        }
        ArrayList<Section> sections = new ArrayList<>();
        if (yesterdayEvents.size() > 0) {
            sortEvents(yesterdayEvents);
            String name = context.getString(R.string.wp_happening_soon_section_name_yesterday);
            // The third argument is true for the two past sections and false for later today and
            // tomorrow.
            sections.add(new Section(yesterdayEvents, name, true));
        }
        if (earlierTodayEvents.size() > 0) {
            sortEvents(earlierTodayEvents);
            String name = context.getString(R.string.wp_happening_soon_section_name_earlier_today);
            sections.add(new Section(earlierTodayEvents, name, true));
        }
        if (laterTodayEvents.size() > 0) {
            sortEvents(laterTodayEvents);
            String name = context.getString(R.string.wp_happening_soon_section_name_later_today);
            sections.add(new Section(laterTodayEvents, name, false));
        }
        if (tomorrowEvents.size() > 0) {
            sortEvents(tomorrowEvents);
            String name = context.getString(R.string.wp_happening_soon_section_name_tomorrow);
            sections.add(new Section(tomorrowEvents, name, false));
        }
        return sections;
    }

    /**
     * Sorts the list in place. The comparator uses each event's parsed ISO start time, and falls
     * back to that event's Date getter when its string does not parse.
     */
    private void sortEvents(ArrayList<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            public int compare(Event event1, Event event2) {
                Date start1 = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event1.getStartIsoTime());
                Date start2 = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event2.getStartIsoTime());
                if (start1 == null) {
                    start1 = event1.getStartInstant();
                }
                if (start2 == null) {
                    start2 = event2.getStartInstant();
                }
                return start1.compareTo(start2);
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        });
    }

}
