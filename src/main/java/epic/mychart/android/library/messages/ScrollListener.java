package epic.mychart.android.library.messages;

import epic.mychart.android.library.customviews.GrowableRecyclerView;

/*package*/ class ScrollListener implements GrowableRecyclerView.ScrollPositionListener {
    /**
     * Links list scroll position to pull-to-refresh and paging.
     */
    final MessageListFragment owner;
    
    ScrollListener(MessageListFragment owner) {
        this.owner = owner;
    }

    // Pull-to-refresh is only allowed while the list is scrolled to the top
    @Override
    public void notOnTop() {
        this.owner.swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onScrollToBottom() {
        // Hitting the bottom asks for the next page; loadMoreMessages must handle repeat calls.
        this.owner.loadMoreMessages();
    }

    @Override
    public void onTop() {
        this.owner.swipeRefreshLayout.setEnabled(true);
    }
}
