package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by StickyHeaderSectionAdapter: rows were removed from a section at position.
 */
class SectionRemoveRunnable extends SectionUpdateRunnable {
    SectionRemoveRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                          StickyHeaderSectionAdapter.Section section, int position, int itemCount) {
        super(adapter, recyclerView, section, position, itemCount);
    }

    @Override
    void update(int start) {
        adapter.notifyItemRangeRemoved(start + position, itemCount);
    }
}
