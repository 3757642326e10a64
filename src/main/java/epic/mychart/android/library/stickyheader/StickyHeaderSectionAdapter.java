/*
 * A RecyclerView adapter that lays out a list of Sections and flattens them into adapter positions
 * through SectionCache. Each section adds a header row in front when it has one and has rows. A
 * single sticky header is drawn by a StickyHeaderDecoration. An ObservableSection takes its rows
 * from a PEListObservable, and list events reach it through ListSectionObserver. It shifts item
 * indices past its header and posts a change runnable to the RecyclerView, held weakly and only
 * while attached. When the decoration reports the header drawn over a section, a touch interceptor
 * is registered, and a press and release inside the header's height calls bindHeaderView.
 */
package epic.mychart.android.library.stickyheader;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class StickyHeaderSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        StickyHeaderListener {
    /**
     * Swapped out whole by setSections; positions in this list are the sectionIndex values stored
     * in cache entries.
     */
    private List<Section>             sections = new ArrayList<>();
    /**
     * Built once in the constructor by the abstract createHeaderView, which runs before a
     * subclass's own fields are initialized, so an override must not read them.
     */
    private final        View         headerView;
    private final StickyTouchInterceptor touchListener;
    /**
     * getItemCount, getItemViewType and onBindViewHolder read positions only from this cache; it
     * is rebuilt by setSections, on attach, and lazily by entryAt.
     */
    final                SectionCache cache    = new SectionCache();

    /**
     * Held weakly and empty until attached, so the post helpers drop changes that arrive while no
     * RecyclerView is attached.
     */
    private WeakReference<RecyclerView> recyclerView = new WeakReference<>(null);

    private StickyHeaderDecoration decoration;

    public StickyHeaderSectionAdapter(Context context) {
        touchListener = new StickyTouchInterceptor();
        headerView = createHeaderView(context);
    }

    /**
     * A section contributes its rows, plus one leading header row when hasHeader is true and
     * getRowCount is above zero.
     */
    public abstract static class Section {
        StickyHeaderSectionAdapter owner;

        /**
         * Called by setSections; until then owner is null and refreshHeader and the notify methods
         * post nothing.
         */
        final void attach(StickyHeaderSectionAdapter owner) {
            this.owner = owner;
        }

        // The number of header rows should always be 0 or 1
        public abstract boolean hasHeader();

        public abstract int getRowCount();

        public abstract int getRowType(int itemIndex);

        /**
         * The header row's view type in the cache; -1 unless overridden.
         */
        public int getHeaderType() {
            return -1;
        }

        /**
         * Bind data to a view that has already been created
         */
        public void bindHeader(View header) { }

        public void bindHeaderHolder(RecyclerView.ViewHolder holder) { }

        abstract void bindRowHolder(RecyclerView.ViewHolder holder, int rowIndex);

        public final int getItemCountWithHeader() {
            int rowCount = getRowCount();
            // For example, 3 rows with a header give 4 and without give 3, while 0 rows give 0
            // even with a header, so an empty section shows no header row.
            return rowCount <= 0 ? 0 : hasHeader() ? rowCount + 1 : rowCount;
        }
        public final void refreshHeader() {
            if (owner == null) {
                return;
            }

            // Refreshes adapter row 0 of the section, its header, only when that row exists.
            if (hasHeader() && getRowCount() > 0) {
                owner.postHeaderScroll(this, 0, 1);
            }
        }
    }

    /**
     * Rows are the items of a PEListObservable; each row's type and binding come from the item at
     * that index.
     */
    public abstract static class ObservableSection<ItemRowDataType> extends Section {
        private PEListObservable<ItemRowDataType> observable =
                new PEListObservable<>(new ArrayList<ItemRowDataType>());

        public ObservableSection(PEListObservable<ItemRowDataType> observable) {
            // A null observable is replaced by one over an empty list, so observable is never null
            // afterwards.
            setObservable(observable == null ? new PEListObservable<ItemRowDataType>(new ArrayList<ItemRowDataType>()) :
                    observable);
        }

        public abstract int getItemRowType(int itemIndex, ItemRowDataType item);

        public abstract void bindItemRow(RecyclerView.ViewHolder holder, int itemIndex, ItemRowDataType item);

        /**
         * Replaces this section's whole range, the rows of the given list held before the change,
         * with the rows the observable holds now
         */
        final void notifyReset(List<ItemRowDataType> oldList) {
            // Counts are taken from the list held before the change, which the list events pass
            // first, and from the observable's list, which already holds the change; each plus one
            // when the section has a header and rows.
            int oldCount = countWithHeader(oldList);
            int newCount = countWithHeader(observable.getList());
            // For example, a section with a header going from 2 items to 5 posts a replacement at
            // 0 of 3 old positions with 6 new ones.
            if (owner != null) {
                owner.postRangeScroll(this, 0, newCount, oldCount);
            }
        }
        /**
         * Assigns a new observable to this section.
         * @param observable The new observable which drives updates to the recycler view.
         */
        public final void setObservable(PEListObservable<ItemRowDataType> observable) {
            // Assigned before binding so any listener callback that reaches notifyReset or
            // getRowCount reads the new list.
            this.observable = observable;
            // Drops bindings registered with this section as observer, so events from a previously
            // set observable stop reaching it.
            PEBindingManager.removeBindingsFromObserver(this);
            this.observable.bindAndFire(this, new ListSectionObserver(this));
        }

        // Handles items inserted into the observable list
        final void notifyInserted(List<ItemRowDataType> oldList, int itemIndex, int count) {
            // Inserting into an empty list also brings in the header row, so the whole section is
            // reset rather than offset.
            if (oldList == null || oldList.size() == 0) {
                notifyReset(oldList);
            } else {
                if (hasHeader()) {
                    // Shifts past the header row; for example, 2 items inserted at item 1 under a
                    // header post an insert at section position 2, count 2.
                    itemIndex++;
                }
                if (owner != null) {
                    owner.postSectionScroll(this, itemIndex, count);
                }
            }
        }

        // Handles items removed from the observable list
        final void notifyChanged(List<ItemRowDataType> oldList, int itemIndex, int count) {
            // Checks the current observable size, not the old list, and resets when the section
            // has emptied.
            if (observable.size() == 0) {
                notifyReset(oldList);
            } else {
                // As in notifyInserted, item 0 sits at section position 1 when there is a header.
                if (hasHeader()) {
                    itemIndex++;
                }
                if (owner != null) {
                    owner.postItemScroll(this, itemIndex, count);
                }
            }
        }

        final void notifyRangeReplaced(List<ItemRowDataType> oldList, int itemIndex, int oldCount, int newCount) {
            // If either list is empty the header row appears or disappears as well, which an
            // in-place range cannot express, so the section is reset.
            if (oldList == null || oldList.size() == 0 || observable.size() == 0) {
                notifyReset(oldList);
            } else {
                if (hasHeader()) {
                    itemIndex++;
                }
                if (owner != null) {
                    // For example, with a header, replacing 2 items at item 0 with 3 posts
                    // position 1, new count 3, old count 2.
                    owner.postRangeScroll(this, itemIndex, newCount, oldCount);
                }
            }
        }

        private ItemRowDataType getItem(int rowIndex) {
            return observable.get(rowIndex);
        }

        @Override
        public final int getRowType(int rowIndex) {
            ItemRowDataType data = getItem(rowIndex);
            // A null item yields Integer.MIN_VALUE, which SectionCache.rebuild skips, so null
            // items get no adapter row.
            return data == null ? Integer.MIN_VALUE : getItemRowType(rowIndex, data);
        }

        @Override
        void bindRowHolder(RecyclerView.ViewHolder holder, int rowIndex) {
            ItemRowDataType data = getItem(rowIndex);
            if (data != null) {
                bindItemRow(holder, rowIndex, data);
            }
        }

        @Override
        public final int getRowCount() {
            return observable.size();
        }

        /**
         * Same counting rule as getItemCountWithHeader but applied to a given list; null counts as
         * 0.
         */
        private int countWithHeader(List<ItemRowDataType> list) {
            if (list == null) {
                return 0;
            }

            int count = list.size();
            return count <= 0 ? 0 : hasHeader() ? count + 1 : count;
        }
    }

    @Override
    public final int getItemCount() {
        // Counts cache entries, so rows skipped for null items are not included.
        return cache.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // entryAt rebuilds the cache first if i is past its end.
        return cache.entryAt(i).viewType;
    }

    @Override
    public final void bindStickyHeaderData(View headerView, int sectionIndex) {
        // Indices outside the section list bind nothing.
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            sections.get(sectionIndex).bindHeader(headerView);
        }
    }

    @Override
    public final int getSectionForItem(int itemRowIndex) {
        // Positions outside the cache map to -1.
        return (itemRowIndex >= 0 && itemRowIndex < cache.size()) ? cache.entryAt(itemRowIndex).sectionIndex : -1;
    }

    @Override
    public final boolean sectionIncludesStickyHeader(int sectionIndex) {
        return (sectionIndex >= 0 && sectionIndex < sections.size()) && sections.get(sectionIndex).hasHeader();
    }

    @Override
    public final View getStickyHeaderView(Context context, int parentWidth) {
        // The same view from the constructor is returned for every call, whatever the width.
        return headerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = new WeakReference<>(recyclerView);
        // A new decoration is created on each attach and removed again on detach.
        decoration = new StickyHeaderDecoration(this);
        recyclerView.addItemDecoration(decoration);
        // The cache is rebuilt before notifyDataSetChanged so the counts read by RecyclerView
        // match the current sections.
        cache.rebuild();
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
            decoration = null;
        }
        // The pending header is cleared and the interceptor removed so a detached list no longer
        // turns taps into bindHeaderView calls.
        touchListener.clearPendingHeader();
        recyclerView.removeOnItemTouchListener(touchListener);
        // The held reference is cleared only if it still points to this RecyclerView, leaving a
        // newer attachment in place.
        if (this.recyclerView.get() == recyclerView) {
            this.recyclerView = new WeakReference<>(null);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SectionCache.CacheEntry cacheEntry = cache.entryAt(i);
        // A cache entry can name a section index past the current list; such a row is logged and
        // left unbound.
        if (cacheEntry.sectionIndex >= sections.size()) {
            Log.e("MyChartError", "StickyHeaderSectionAdapter - item cache out of date");
            return;
        }

        Section section = sections.get(cacheEntry.sectionIndex);
        if (cacheEntry.isHeader) {
            section.bindHeaderHolder(viewHolder);
        } else {
            // Header entries carry itemIndex -1, so only row entries reach bindRowHolder with a
            // real item index.
            section.bindRowHolder(viewHolder, cacheEntry.itemIndex);
        }
    }

    @Override
    public final void stickyHeaderDrawnOverSection(int sectionIndex, int headerHeight, View view) {
        touchListener.clearPendingHeader();
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView != null) {
            // Removing before adding keeps the interceptor registered once, however often the
            // decoration reports a header.
            recyclerView.removeOnItemTouchListener(touchListener);
            // The pending header is set before the listener is added, so the first event it sees
            // already uses the current header bounds.
            touchListener.setPendingHeader(sectionIndex, headerHeight, view);
            recyclerView.addOnItemTouchListener(touchListener);
        }
    }

    @Override
    public final void stickyHeaderNotDrawn() {
        // With no header drawn, taps at the top of the list go to the rows beneath.
        touchListener.clearPendingHeader();
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
    }

    /**
     * Replaces the sections shown by this adapter and rebuilds the item cache.
     */
    public final void setSections(List<Section> newSections) {
        // The list is copied, so later changes to the caller's list do not change the sections.
        sections = new ArrayList<>(newSections);
        for (Section section : newSections) {
            section.attach(this);
        }
        cache.rebuild();
        notifyDataSetChanged();
    }

    /**
     * Called when the sticky header drawn over the given section is tapped.
     */
    protected abstract void bindHeaderView(int sectionIndex, View headerView);

    /**
     * Returns the header that is drawn continuously above the screen.
     */
    protected abstract View createHeaderView(Context context);

    /**
     * Each post helper queues a runnable on the RecyclerView, so the adapter change runs after the
     * current call returns, and does nothing when no view is attached.
     */
    private void postHeaderScroll(final Section section, final int position, final int itemCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new HeaderRefreshRunnable(this, recyclerView, section,
                position, itemCount));
    }

    private void postRangeScroll(final Section section, final int position, final int itemCount,
                                 final int oldCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView == null) {
            return;
        }

        // Passes itemCount before position to SectionReplaceRunnable, unlike the order used by the
        // other helpers.
        recyclerView.post(new SectionReplaceRunnable(this, recyclerView, section, itemCount,
                position, oldCount));
    }

    private void postSectionScroll(final Section section, final int position, final int itemCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new SectionInsertRunnable(this, recyclerView, section,
                position, itemCount));
    }

    private void postItemScroll(final Section section, final int position, final int itemCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new SectionRemoveRunnable(this, recyclerView, section,
                position, itemCount));
    }

    // Adapter position of the section's first row, or null if the section is not in this adapter
    Integer findSectionPosition(Section section) {
        // Looked up with List.indexOf, so the match uses the section's equals.
        int sectionIndex = sections.indexOf(section);
        if (sectionIndex == -1) {
            return null;
        }

        return findFirstItemOfSection(sectionIndex);
    }

    /**
     * Returns the first cache position whose section index is at least sectionIndex, so an empty
     * section maps to where the next section starts. For example, with section 0 at positions 0 to
     * 2, section 1 empty and section 2 at position 3, section 1 gives 3; past every entry it gives
     * cache.size().
     */
    private int findFirstItemOfSection(int sectionIndex) {
        Integer result = null;
        for (int i = 0; i < cache.size(); i++) {
            int section = cache.entryAt(i).sectionIndex;
            if (section >= sectionIndex) {
                result = i;
                break;
            }
        }

        return result == null ? cache.size() : result;
    }

    /**
     * Treats a press and release whose y lies above headerBottom as a tap on the sticky header,
     * which is measured from the top of the list.
     */
    private class StickyTouchInterceptor implements RecyclerView.OnItemTouchListener {
        private boolean pressed            = false;
        private int     headerBottom       = 0;
        private int     pendingSectionIndex = -1;
        private View    pendingHeader;

        void setPendingHeader(int sectionIndex, int headerHeight, View headerView) {
            headerBottom = headerHeight;
            pendingSectionIndex = sectionIndex;
            pendingHeader = headerView;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            boolean handled = false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press below the header leaves pressed unchanged; only a release resets it.
                    if (motionEvent.getY() < headerBottom) {
                        pressed = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release inside the header is always consumed, so the row underneath does
                    // not also take it; bindHeaderView runs only if the press also began inside
                    // the header.
                    if (motionEvent.getY() < headerBottom) {
                        handled = true;
                        if (pressed && pendingHeader != null && pendingSectionIndex >= 0) {
                            bindHeaderView(pendingSectionIndex, pendingHeader);
                        }
                    }

                    // Reset on every release, inside or outside the header, so one press never
                    // counts for two taps.
                    pressed = false;

                    break;
            }

            return handled;
        }

        /**
         * With headerBottom back at 0 no touch y inside the list falls within the header.
         */
        void clearPendingHeader() {
            pendingHeader = null;
            pendingSectionIndex = -1;
            headerBottom = 0;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) { }
    }

    /**
     * Holds one entry per adapter position, in section order, each recording its section, header
     * flag, item index and view type.
     */
    class SectionCache {
        private List<CacheEntry> entries = new ArrayList<>();

        /**
         * For example, sections of (header, 2 rows) and (no header, 1 row) build entries: section
         * 0 header, section 0 item 0, section 0 item 1, section 1 item 0.
         */
        final void rebuild() {
            entries.clear();
            for (int i = 0; i < sections.size(); i++) {
                Section section = sections.get(i);
                boolean includesHeader = section.hasHeader();
                for (int j = 0; j < section.getItemCountWithHeader(); j++) {
                    CacheEntry cacheEntry = new CacheEntry();
                    cacheEntry.sectionIndex = i;
                    cacheEntry.isHeader = includesHeader && j == 0;
                    if (cacheEntry.isHeader) {
                        cacheEntry.viewType = section.getHeaderType();
                        cacheEntry.itemIndex = -1;
                    } else {
                        // With a header, position 0 is the header, so position j maps to item j -
                        // 1.
                        int rowIndex = includesHeader ? j - 1 : j;
                        int viewType = section.getRowType(rowIndex);
                        // Rows whose item is null are left out, so later positions shift down by
                        // one for each.
                        if (viewType == Integer.MIN_VALUE) {
                            continue;
                        }
                        cacheEntry.viewType = viewType;
                        cacheEntry.itemIndex = rowIndex;
                    }

                    entries.add(cacheEntry);
                }
            }
        }

        CacheEntry entryAt(int i) {
            // An index past the end triggers a rebuild; if it is still past the end, List.get
            // throws IndexOutOfBoundsException.
            if (i >= entries.size()) {
                rebuild();
            }
            return entries.get(i);
        }

        int size() {
            return entries.size();
        }

        /**
         * Header entries keep itemIndex -1; row entries store the item index within their section.
         */
        private class CacheEntry {
            int sectionIndex = -1;
            int itemIndex = -1;
            boolean isHeader = false;
            int viewType = -1;
        }
    }
}
