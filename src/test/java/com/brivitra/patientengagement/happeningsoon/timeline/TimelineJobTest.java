package com.brivitra.patientengagement.happeningsoon.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.format.HappeningTimeFormatter;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientSchedule;
import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;
import com.brivitra.patientengagement.happeningsoon.items.SectionSource;
import com.brivitra.patientengagement.happeningsoon.schedule.Section;
import com.brivitra.patientengagement.happeningsoon.schedule.TimeDisplayStyle;
import com.brivitra.patientengagement.happeningsoon.views.TimelineViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * H5: the timeline lists the events of all sections in one row, titles each section at its first
 * event, and opens the tapped event through the delegate only when the delegate allows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineJobTest {

    private static Event event(String id, String type) {
        return GsonUtil.getGson().fromJson("{\"EventId\":\"" + id + "\",\"DisplayName\":\"Event " + id + "\",\"Type\":\"" + type
                + "\",\"Precision\":1,\"StartISOTime\":\"2026-12-18T14:00:00Z\",\"EndISOTime\":\"2026-12-18T14:45:00Z\"}", Event.class);
    }

    @Test
    public void eventsAreListedBySectionAndOpenedThroughTheDelegate() {
        Context context = RuntimeEnvironment.getApplication();
        Event physio = event("EV1", "APPOINTMENT");
        Event visit = event("EV3", "USER_EVENT");
        Event surgery = event("EV2", "SURGERY");
        final ArrayList<Section> sections = new ArrayList<>(Arrays.asList(
                new Section(new ArrayList<>(Arrays.asList(visit, physio)), "Today", true),
                new Section(new ArrayList<>(Arrays.asList(surgery)), "Tomorrow", false)));
        final ItemDisplay[] opened = new ItemDisplay[1];
        SectionSource source = new SectionSource() {
            @Override
            public ArrayList<Section> getSections() {
                return sections;
            }

            @Override
            public Boolean isAvailableFor(ItemDisplay item) {
                return item != visit;
            }

            @Override
            public void attachHost(ItemDisplay item, IComponentHost host) {
                opened[0] = item;
            }

            @Override
            public void runWithConfirmation(Runnable s, Runnable f, Context ctx) {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(android.os.Parcel dest, int flags) {
            }
        };
        TimelineAdapter adapter = new TimelineAdapter(source, null, context);
        FrameLayout parent = new FrameLayout(context);
        assertEquals(3, adapter.getItemCount());

        TimelineViewHolder[] holders = new TimelineViewHolder[3];
        for (int i = 0; i < 3; i++) {
            holders[i] = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holders[i], i);
        }
        TextView firstTitle = holders[0].itemView.findViewById(R.id.timeline_event_section_title);
        TextView secondTitle = holders[1].itemView.findViewById(R.id.timeline_event_section_title);
        TextView thirdTitle = holders[2].itemView.findViewById(R.id.timeline_event_section_title);
        assertEquals("Today", firstTitle.getText().toString());
        assertEquals(View.INVISIBLE, secondTitle.getVisibility());
        assertEquals("Tomorrow", thirdTitle.getText().toString());
        assertEquals("Event EV2", ((TextView) holders[2].itemView.findViewById(R.id.timeline_event_description)).getText().toString());

        holders[0].itemView.performClick();
        assertNull(opened[0]);
        holders[2].itemView.performClick();
        assertSame(surgery, opened[0]);
    }

    /** Spans over 90 minutes read in rounded hours, also when they run past midnight. */
    @Test
    public void longSpansReadInRoundedHours() {
        Context context = RuntimeEnvironment.getApplication();
        String twoHours = context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_durationonly_hours, 2, 2);
        Calendar start = Calendar.getInstance();
        for (int hour : new int[]{8, 22}) {
            start.set(2026, Calendar.DECEMBER, 18, hour, 50, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MINUTE, 140);
            assertEquals(twoHours, HappeningTimeFormatter.formatTimeSpan(start.getTime(), end.getTime(), TimeDisplayStyle.DAY_ONLY, context));
        }
    }

    /** An event whose start comes only as an instant is sorted among the others by that instant. */
    @Test
    public void eventsOfADaySortByStartWhateverItsForm() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        String ten = yesterday.toInstant().toString();
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        String nine = yesterday.toInstant().toString();
        InpatientSchedule schedule = GsonUtil.getGson().fromJson("{\"Events\":["
                + "{\"EventId\":\"EV1\",\"DisplayName\":\"Rounds\",\"Type\":\"APPOINTMENT\",\"Precision\":1,\"StartISOTime\":\"" + ten + "\"},"
                + "{\"EventId\":\"EV2\",\"DisplayName\":\"Breakfast\",\"Type\":\"USER_EVENT\",\"Precision\":1,\"StartISOTime\":\"soon\",\"StartInstant\":\"" + nine + "\"}]}",
                InpatientSchedule.class);
        ArrayList<Section> sections = schedule.getSections(RuntimeEnvironment.getApplication());
        assertEquals(1, sections.size());
        assertEquals("Breakfast", ((Event) sections.get(0).getItems().get(0)).getDisplayName());
        assertEquals("Rounds", ((Event) sections.get(0).getItems().get(1)).getDisplayName());
    }
}
