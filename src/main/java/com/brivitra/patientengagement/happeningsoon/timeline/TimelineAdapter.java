/*
 * Presents the sections of a SectionSource as one flat list of timeline items. Adapter positions
 * count items across all sections in order, so each position lookup walks the sections and sums
 * their item counts. Before binding, measureItems binds an offscreen holder for every item and
 * keeps the tallest measured height, which each later bind receives. Click handlers are attached
 * only to items the source reports as available, and a click forwards the item and host back to
 * the source.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.views.TimelineViewHolder;
import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;
import com.brivitra.patientengagement.happeningsoon.items.SectionSource;
import com.brivitra.patientengagement.happeningsoon.schedule.Section;

import java.util.ArrayList;

class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {
    /**
     * Package-visible so TimelineClickListener can reach the source and the host at click time.
     */
    SectionSource delegate;
    IComponentHost host;
    private Context context;
    //This value is used to set the heights of all items equal to the tallest item.
    private int maxItemHeight = 0;

    TimelineAdapter(SectionSource d, IComponentHost h, Context ctx) {
        delegate = d;
        host = h;
        context = ctx;
    }

    /**
     * Binds a throwaway holder as if the item were first in its section, then measures it at the
     * fixed item width with unlimited height, so the result is its natural content height. The
     * theme stays null when there is no session context or organization.
     */
    private int measureItemHeight(ItemDisplay event, Context ctx, ViewGroup parent, Section section) {
        TimelineViewHolder tempHolder = new TimelineViewHolder(LayoutInflater.from(ctx).inflate(R.layout.timeline_event, parent, false));
        IPETheme theme = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }
        tempHolder.bind(event, section.getPinned(), theme, true,false, section.getTitle(), maxItemHeight);
        int vWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(TimelineViewHolder.getItemWidth(ctx), View.MeasureSpec.EXACTLY);
        int vHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tempHolder.itemView.measure(vWidthMeasureSpec, vHeightMeasureSpec);
        return tempHolder.itemView.getMeasuredHeight();
    }

    /**
     * Collects each section's items in turn and returns as soon as the running list extends past
     * position. For example, with sections of 3 and 2 items and position 4, the list has size 3
     * after the first section and 5 after the second, so the second item of section two is
     * returned. Out-of-range positions give null.
     */
    private ItemDisplay getItemAt(int position) {
        if (delegate.getSections() == null) {
            return null;
        }
        ArrayList<ItemDisplay> events = new ArrayList<>();
        for (Section section : delegate.getSections()) {
            events.addAll(section.getItems());
            if (events.size() > position) {
                return events.get(position);
            }
        }
        return null;
    }

    /**
     * Compares the item with each section's first element using equals. Every section scanned must
     * hold at least one item, because get(0) is called on it.
     */
    private boolean isFirstInSection(ItemDisplay item) {
        if (delegate.getSections() == null) {
            return false;
        }

        for (Section section : delegate.getSections()) {
            if (section.getItems().get(0).equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses cumulative end indexes. With section sizes 3 and 2, positions 0–2 map to the first
     * section and 3–4 to the second, while position 5 or more gives null.
     */
    private Section getSectionAt(int position) {
        if (delegate.getSections() == null) {
            return null;
        }

        int startingIndex = 0;
        for (Section section : delegate.getSections()) {
            startingIndex += section.getItems().size();
            if (position < startingIndex) {
                return section;
            }
        }

        return null;
    }

    /**
     * Must run before items are bound, because bind receives maxItemHeight; onTimelineLoaded calls
     * it just before notifying the data change. It does nothing when the context, parent or
     * sections are missing.
     */
    void measureItems(ViewGroup parent) {
        if (context != null && parent != null) {
            if (delegate.getSections() != null) {
                for (Section section : delegate.getSections()) {
                    for (ItemDisplay event : section.getItems()) {
                        int height = measureItemHeight(event, context, parent, section);
                        if (height > maxItemHeight) {
                            maxItemHeight = height;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        Section section = getSectionAt(position);
        // A null section means the position is past the data, so the holder is left untouched.
        if (section == null) {
            return;
        }
        ItemDisplay item = getItemAt(position);
        Boolean isFirstInSection = isFirstInSection(item);
        // True only for the first item of each section after the first, because a section start at
        // position 0 is excluded.
        Boolean isFirstEventBelowFirstSection = isFirstInSection ? (position > 0) : false;

        IPETheme theme = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }
        // Setting a null listener clears any click handler left on a recycled holder from its
        // previous binding.
        View.OnClickListener listener = delegate.isAvailableFor(item) ? new TimelineClickListener(this, item) : null;
        holder.itemView.setOnClickListener(listener);
        holder.bind(item, section.getPinned(), theme, isFirstInSection,isFirstEventBelowFirstSection, section.getTitle(), maxItemHeight);
    }

    @Override
    public int getItemCount() {
        // The total is the sum of item counts across all sections, and it is 0 before sections are
        // loaded.
        if (delegate != null && delegate.getSections() != null) {
            int count = 0;
            ArrayList<Section> sections = delegate.getSections();
            if (sections == null) {
                return 0;
            }

            for (Section section : sections) {
                count += section.getItems().size();
            }

            return count;
        }
        return 0;
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_event, parent, false);
        return new TimelineViewHolder(view);
    }
}
