package epic.mychart.android.library.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the section of the first visible row over the top of the list; the next
 * section's header pushes it up as it arrives.
 */
class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderListener listener;

    StickyHeaderDecoration(StickyHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View first = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        int position = first == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(first);
        int section = position == RecyclerView.NO_POSITION ? -1 : listener.getSectionForItem(position);
        if (section < 0 || !listener.sectionIncludesStickyHeader(section)) {
            listener.stickyHeaderNotDrawn();
            return;
        }

        View header = listener.getStickyHeaderView(parent.getContext(), parent.getWidth());
        if (header == null) {
            listener.stickyHeaderNotDrawn();
            return;
        }
        listener.bindStickyHeaderData(header, section);
        layoutHeader(parent, header);

        int height = header.getHeight();
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == RecyclerView.NO_POSITION) {
                continue;
            }
            int childSection = listener.getSectionForItem(childPosition);
            if (childSection != section && listener.sectionIncludesStickyHeader(childSection)) {
                if (child.getTop() < height) {
                    offset = child.getTop() - height;
                }
                break;
            }
        }

        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
        listener.stickyHeaderDrawnOverSection(section, height + offset, header);
    }

    private static void layoutHeader(ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
