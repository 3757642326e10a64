package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by StickyHeaderSectionAdapter: rebinds a section's header row and the sticky header drawn over it.
 */
class HeaderRefreshRunnable extends SectionUpdateRunnable {
    HeaderRefreshRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                          StickyHeaderSectionAdapter.Section section, int position, int itemCount) {
        super(adapter, recyclerView, section, position, itemCount);
    }

    @Override
    void update(int start) {
        adapter.notifyItemRangeChanged(start + position, itemCount);
    }
}
