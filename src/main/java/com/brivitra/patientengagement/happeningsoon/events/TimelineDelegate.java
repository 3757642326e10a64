/*
 * Loads an encounter's schedule and opens detail popups for its events, acting as the section
 * source for the timeline. runWithConfirmation requests events for a window around today.
 * TimelineCompleteListener then writes the resulting sections into the sections field before
 * running the success callback, and getSections exposes them. A click goes through attachHost,
 * which builds the details fragment for the event's type and asks the host to show it as an
 * information popover. The encounter context and sections are written to a Parcel and read back
 * from it, so the delegate can be placed in fragment arguments.
 */
package com.brivitra.patientengagement.happeningsoon.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.AppointmentWebServiceProvider;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.AppointmentDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.MedicationDetailFragment;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.UserEventDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;
import com.brivitra.patientengagement.happeningsoon.items.SectionSource;
import com.brivitra.patientengagement.happeningsoon.schedule.Section;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimelineDelegate implements SectionSource, Parcelable {
    private EncounterContext encounterContext;
    /**
     * Package-visible so TimelineCompleteListener can assign it. It stays null after the public
     * constructor until a load succeeds.
     */
    ArrayList<Section> sections;

    public static final Creator<TimelineDelegate> CREATOR = new TimelineDelegateCreator();

    /**
     * Reads the fields in the same order writeToParcel writes them: encounter context first, then
     * the typed section list. A delegate restored this way starts with a non-null list.
     */
    TimelineDelegate(Parcel in) {
        encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        sections = new ArrayList<>();
        in.readTypedList(sections, Section.CREATOR);
    }

    public TimelineDelegate(EncounterContext ctx) {
        encounterContext = ctx;
    }

    /**
     * Appointments, surgeries and HOV appointments share one details screen. Any type outside the
     * four groups reaches the default and throws IllegalStateException.
     */
    private Fragment createPopupFragment(Event event) {
        switch (event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT:
                return AppointmentDetailsFragment.newInstance(encounterContext, event);
            case USER_EVENT:
                return UserEventDetailsFragment.newInstance(encounterContext, event);
            case NURSING_TASK:
                return TaskDetailsFragment.newInstance(encounterContext, event);
            case MEDICATION_ADMINISTRATION:
                return MedicationDetailFragment.newInstance(encounterContext, event);
            default:
                throw new IllegalStateException("Unable to create popup for schedule event with no type");
        }
    }

    @Override
    public Boolean isAvailableFor(ItemDisplay item) {
        if (item == null) {
            return false;
        }

        Event event = (Event) item;

        switch (event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT:
                return true;
            case USER_EVENT:
                return true;
            case NURSING_TASK:
                return true;
            case MEDICATION_ADMINISTRATION:
                return true;
        }

        return true;
    }

    @Override
    public void attachHost(ItemDisplay item, IComponentHost host) {
        Event event = (Event) item;

        if (event != null) {
            Fragment frag = createPopupFragment(event);
            if (host != null) {
                host.launchComponentFragment(frag, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    @Override
    public void runWithConfirmation(Runnable s, Runnable f, Context ctx) {
        // The window runs from midnight yesterday to midnight two days after today's start. For
        // example, a call at 15:00 on day D gives startDate D-1 00:00 and endDate D+2 00:00, a
        // three-day span.
        Date dateAtMidnightToday = DateUtil.getBeginningOfDay(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateAtMidnightToday);
        cal.add(Calendar.DATE, -1);
        Date startDate = cal.getTime();
        // The calendar is reset to today's midnight before adding two days; without the reset, +2
        // would count from yesterday and end at tomorrow's midnight.
        cal.setTime(dateAtMidnightToday);
        cal.add(Calendar.DATE, 2);
        Date endDate = cal.getTime();

        // With no encounter, no request is made and the failure callback runs instead.
        if (encounterContext.getEncounter() != null) {
            String userID = encounterContext.getEncounter().getIdentifier();
            String userIDType = encounterContext.getEncounter().getUniversalIdentifier();

            // The complete listener chooses between s and f based on the response, and the error
            // listener runs f on a service error. So f covers both a response without a schedule
            // and a failed call.
            AppointmentWebServiceProvider.getWebService().getScheduleEvents(encounterContext, userID, userIDType, startDate, endDate)
                    .setCompleteListener(new TimelineCompleteListener(this, ctx, s, f))
                    .setErrorListener(new TimelineErrorListener(this, f)).run();
        } else {
            f.run();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(encounterContext, flags);
        dest.writeTypedList(sections);
    }

    @Override
    public ArrayList<Section> getSections() {
        // Returns the field itself, not a copy, and it is null until sections are loaded or
        // restored.
        return sections;
    }
}
