/*
 * Keeps a reorder drag moving while the list can still scroll by 20 in the flagged direction,
 * refreshing the drag position at the last touch Y and reposting itself on the view's handler
 * every 50 ms.
 */
package epic.mychart.android.library.prelogin;

/**
 * A {@link Runnable} that handles automatic scrolling when dragging an item on a ReorderableOrganizationListView.
 */
class AutoScrollRunnable implements Runnable
{
    final ReorderableOrganizationListView view;

    AutoScrollRunnable(ReorderableOrganizationListView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        // The loop stops by itself once neither flag is set or canScrollBy fails, because the
        // runnable is reposted only inside these branches; scrollingUp wins if both flags are set.
        if (view.scrollingUp)
        {
            if (view.canScrollBy(-20))
            {
	            view.updateDragPosition(view.dragPosition, view.touchY, true);
                view.handler.postDelayed(this, 50);
            }
        }
        else if (view.scrollingDown)
        {
            if (view.canScrollBy(20))
            {
	            view.updateDragPosition(view.dragPosition, view.touchY, true);
                view.handler.postDelayed(this, 50);
            }
        }
    }
}
