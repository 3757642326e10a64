/*
 * Runnable that FeedScrollListener queues on the main looper to update the feed view's content
 * offset.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

class FeedScrollPoster implements Runnable {
    final FeedScrollListener scrollListener;

    FeedScrollPoster(FeedScrollListener feedScrollListenerParam) {
        scrollListener = feedScrollListenerParam;
    }

    @Override
    public void run() {
        scrollListener.feedView.updateContentOffset();
    }
}
