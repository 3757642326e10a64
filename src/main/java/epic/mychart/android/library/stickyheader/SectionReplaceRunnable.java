package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by StickyHeaderSectionAdapter: replaces oldCount rows of a section from position on with itemCount new ones.
 */
class SectionReplaceRunnable extends SectionUpdateRunnable {
    private final int oldCount;

    SectionReplaceRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                           StickyHeaderSectionAdapter.Section section, int itemCount, int position, int oldCount) {
        super(adapter, recyclerView, section, position, itemCount);
        this.oldCount = oldCount;
    }

    @Override
    void update(int start) {
        if (oldCount > 0) {
            adapter.notifyItemRangeRemoved(start + position, oldCount);
        }
        if (itemCount > 0) {
            adapter.notifyItemRangeInserted(start + position, itemCount);
        }
    }
}
