/*
 * Turns swipes on message rows into swipe events for the host activity; dragging to reorder is
 * refused. It finds the swiped message by adapter position in the fragment's list and passes it
 * along with the current mailbox and view holder. While drawing, it moves only the holder's
 * foreground view and records the swipe direction.
 */
package epic.mychart.android.library.messages;

import android.graphics.Canvas;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/*package*/ class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    final MessageListFragment owner;
    
    SwipeCallback(MessageListFragment owner, int dragDir, int swipeDir) {
        super(dragDir, swipeDir);
        this.owner = owner;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetHolder) {
        // Returning false refuses every move, so rows can't be reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        FragmentActivity activity = this.owner.getActivity();
        if ((activity instanceof MessageListContract.SwipeListener) && (holder instanceof MessageViewHolder)) {
            // Assumes the adapter position indexes messages directly; a stale position of -1
            // is ignored.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Message item = this.owner.messages.get(position);
            ((MessageListContract.SwipeListener) activity).onMessageSwiped(item, this.owner.mailbox, (MessageViewHolder) holder);
        }
    }
    
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof MessageViewHolder) {
            // A zero offset keeps the previously recorded direction, and a negative dX means a
            // leftward swipe.
            if (dX != 0.0f) {
                ((MessageViewHolder) viewHolder).setSwipingLeft(dX < 0.0f);
            }
            // Only the foreground view is translated, so the rest of the holder stays in place
            // behind it during the swipe.
            getDefaultUIUtil().onDraw(c, recyclerView, ((MessageViewHolder) viewHolder).getForegroundView(), dX, dY, actionState, isCurrentlyActive);
        }
    }
}
