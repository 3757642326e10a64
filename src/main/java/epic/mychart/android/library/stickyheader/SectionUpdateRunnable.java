package epic.mychart.android.library.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the updates StickyHeaderSectionAdapter posts: the section's first position is looked up when the post
 * runs, after the cache is rebuilt; a section no longer in the adapter is skipped.
 */
abstract class SectionUpdateRunnable implements Runnable {
    final StickyHeaderSectionAdapter adapter;
    private final RecyclerView recyclerView;
    private final StickyHeaderSectionAdapter.Section section;
    final int position;
    final int itemCount;

    SectionUpdateRunnable(StickyHeaderSectionAdapter adapter, RecyclerView recyclerView,
                          StickyHeaderSectionAdapter.Section section, int position, int itemCount) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.section = section;
        this.position = position;
        this.itemCount = itemCount;
    }

    /** Tells the adapter of the change, the section starting at adapter position start. */
    abstract void update(int start);

    @Override
    public void run() {
        adapter.cache.rebuild();
        Integer start = adapter.findSectionPosition(section);
        if (start == null) {
            return;
        }
        update(start);
        recyclerView.invalidateItemDecorations();
    }
}
