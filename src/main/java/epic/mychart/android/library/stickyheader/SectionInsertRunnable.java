package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by StickyHeaderSectionAdapter: rows were inserted into a section at position.
 */
class SectionInsertRunnable extends SectionUpdateRunnable {
    SectionInsertRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                          StickyHeaderSectionAdapter.Section section, int position, int itemCount) {
        super(adapter, recyclerView, section, position, itemCount);
    }

    @Override
    void update(int start) {
        adapter.notifyItemRangeInserted(start + position, itemCount);
    }
}
