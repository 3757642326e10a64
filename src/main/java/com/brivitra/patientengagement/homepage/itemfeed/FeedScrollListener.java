/*
 * Ties the feed's collapse behaviour to the RecyclerView's scroll state. A user drag clears the
 * feed view's autoScrolling flag, and when scrolling comes to rest without that flag set, the feed
 * snaps to a collapse state. Each scroll step records the direction, queues a content-offset
 * update on the main thread and reports a collapse change.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

class FeedScrollListener extends RecyclerView.OnScrollListener {
    final FeedView feedView;

    FeedScrollListener(FeedView feedViewParam) {
        feedView = feedViewParam;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // handle the state change
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if(!feedView.autoScrolling) {
                    feedView.snapToCollapseState(true);
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                feedView.autoScrolling = false;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // handle the scrolling
        feedView.scrollDirection = dy > 0 ? FeedView.ScrollDirection.UP : FeedView.ScrollDirection.DOWN;
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new FeedScrollPoster(this));

        feedView.notifyCollapseChanged();
    }
}
