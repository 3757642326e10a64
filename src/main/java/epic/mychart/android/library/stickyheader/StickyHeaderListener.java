package epic.mychart.android.library.stickyheader;

import android.content.Context;
import android.view.View;

/**
 * What StickyHeaderDecoration asks of its adapter: the section of each row, the header view of a
 * section, and where the header was drawn.
 */
public interface StickyHeaderListener {

    void bindStickyHeaderData(View headerView, int sectionIndex);

    int getSectionForItem(int itemRowIndex);

    boolean sectionIncludesStickyHeader(int sectionIndex);

    View getStickyHeaderView(Context context, int parentWidth);

    void stickyHeaderDrawnOverSection(int sectionIndex, int headerHeight, View view);

    void stickyHeaderNotDrawn();
}
