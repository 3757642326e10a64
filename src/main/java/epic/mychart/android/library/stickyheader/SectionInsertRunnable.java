package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by StickyHeaderSectionAdapter: rows were inserted into a section at position.
 */
class SectionInsertRunnable implements Runnable {
    private final StickyHeaderSectionAdapter adapter;
    private final RecyclerView recyclerView;
    private final StickyHeaderSectionAdapter.Section section;
    private final int position;
    private final int itemCount;

    SectionInsertRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                          StickyHeaderSectionAdapter.Section section, int position, int itemCount) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.section = section;
        this.position = position;
        this.itemCount = itemCount;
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
        adapter.notifyItemRangeInserted(start + position, itemCount);
        recyclerView.invalidateItemDecorations();
    }
}
