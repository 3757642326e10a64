package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of organisations that the user puts in order: a long press picks one up, dragging moves it
 * to the row under the finger, and while it is held at the list's top or bottom edge the list
 * scrolls by itself ({@link AutoScrollRunnable}). The list's adapter is an ArrayAdapter.
 */
public class ReorderableOrganizationListView extends ListView {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final AutoScrollRunnable mAutoScroll = new AutoScrollRunnable(this);
    boolean scrollingUp;
    boolean scrollingDown;
    int dragPosition = INVALID_POSITION;
    int touchY;

    public ReorderableOrganizationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            dragPosition = position;
            return true;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        touchY = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            updateDragPosition(dragPosition, touchY, false);
            int edge = getHeight() / 8;
            scrollingUp = touchY < edge;
            scrollingDown = touchY > getHeight() - edge;
            handler.removeCallbacks(mAutoScroll);
            if (scrollingUp || scrollingDown) {
                handler.post(mAutoScroll);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
            scrollingUp = false;
            scrollingDown = false;
            handler.removeCallbacks(mAutoScroll);
        }
        return true;
    }

    /**
     * @return True when the list can scroll by dy (negative: up).
     */
    boolean canScrollBy(int dy) {
        return canScrollList(dy);
    }

    /**
     * Moves the dragged organisation from position to the row at y; scroll first scrolls the list
     * 20 pixels in the drag's direction.
     */
    @SuppressWarnings("unchecked")
    void updateDragPosition(int position, int y, boolean scroll) {
        if (scroll) {
            scrollListBy(scrollingUp ? -20 : 20);
        }
        int target = pointToPosition(getWidth() / 2, y);
        if (target != INVALID_POSITION && target != position) {
            ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
            Object organization = adapter.getItem(position);
            adapter.remove(organization);
            adapter.insert(organization, target);
            dragPosition = target;
        }
    }
}
