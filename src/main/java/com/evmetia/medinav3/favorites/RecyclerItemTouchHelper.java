/*
 * Swipe callback for the favorites list that moves only each row's foreground view, leaving the
 * rest of the row in place behind it, and reports a finished swipe to a listener with the row's
 * adapter position. Every drawing and selection hook casts the holder to
 * SearchFavoritesAdapter.ViewHolder, so it only works with that adapter's rows.
 */
package com.evmetia.medinav3.favorites;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

//To add swipe functionality in recyclerView

class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // Returning true accepts a move without changing any data; nothing is reordered here.
        return true;
    }

    /**
     * Called with a null holder when the selection ends, so only a newly selected row gets the
     * default selected treatment.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Get the foreground View of the current ViewHolder
        if (viewHolder != null) {
            final View foregroundView = getCastedViewHolder(viewHolder);
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        final View foregroundView = getCastedViewHolder(viewHolder);
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = getCastedViewHolder(viewHolder);
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        final View foregroundView = getCastedViewHolder(viewHolder);
        // The default util translates the foreground view by dX and dY, which is what makes the
        // row slide during a swipe.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The swipe direction is ignored; the listener gets the position the adapter currently
        // holds for this row.
        listener.onSwiped(viewHolder, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    private View getCastedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return ((SearchFavoritesAdapter.ViewHolder) viewHolder).getForegroundView();
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int position);
    }
}
