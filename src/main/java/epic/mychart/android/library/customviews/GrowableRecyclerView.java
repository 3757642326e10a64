package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that tells a listener when it is scrolled to the top, away from the top, and to the
 * bottom, so that pull-to-refresh and loading the next page can follow the scroll position.
 */
public class GrowableRecyclerView extends RecyclerView {

    /** Told where the list has been scrolled to. */
    public interface ScrollPositionListener {
        void onTop();

        void notOnTop();

        void onScrollToBottom();
    }

    private ScrollPositionListener mScrollPositionListener;

    public GrowableRecyclerView(Context context) {
        super(context);
        init();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setScrollPositionListener(ScrollPositionListener listener) {
        mScrollPositionListener = listener;
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                ScrollPositionListener listener = mScrollPositionListener;
                if (listener == null) {
                    return;
                }
                if (recyclerView.canScrollVertically(-1)) {
                    listener.notOnTop();
                } else {
                    listener.onTop();
                }
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    listener.onScrollToBottom();
                }
            }
        });
    }
}
