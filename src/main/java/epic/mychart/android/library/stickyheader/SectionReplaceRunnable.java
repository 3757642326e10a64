package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by StickyHeaderSectionAdapter: replaces oldCount rows of a section from position on with itemCount new ones.
 */
class SectionReplaceRunnable implements Runnable {
    private final StickyHeaderSectionAdapter adapter;
    private final RecyclerView recyclerView;
    private final StickyHeaderSectionAdapter.Section section;
    private final int itemCount;
    private final int position;
    private final int oldCount;

    SectionReplaceRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                           StickyHeaderSectionAdapter.Section section, int itemCount, int position, int oldCount) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.section = section;
        this.itemCount = itemCount;
        this.position = position;
        this.oldCount = oldCount;
    }

    @Override
    public void run() {
        // The section's first position is looked up when the post runs, after the cache is
        // rebuilt; a section no longer in the adapter is skipped.
        adapter.cache.rebuild();
        Integer start = adapter.findSectionPosition(section);
        if (start == null) {
            return;
        }
        if (oldCount > 0) {
            adapter.notifyItemRangeRemoved(start + position, oldCount);
        }
        if (itemCount > 0) {
            adapter.notifyItemRangeInserted(start + position, itemCount);
        }
        recyclerView.invalidateItemDecorations();
    }
}
