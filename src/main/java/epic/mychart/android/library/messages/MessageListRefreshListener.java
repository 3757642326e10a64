/*
 * Appends a page of messages to the fragment's existing list. On success it drops a trailing null
 * placeholder, replaces the organization info, adds the new page, and keeps loading while the
 * fragment wants more. On failure it resets the status bar color and clears the loading flag
 * without showing any error.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.StatusBarColorHelper;

import java.util.List;

/*package*/ class MessageListRefreshListener implements MessageListContract.MessageListListener {
    final MessageListFragment owner;
    
    MessageListRefreshListener(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadFailed(ErrorResult errors) {
        StatusBarColorHelper.resetStatusBarColor(this.owner.contentView);
        this.owner.isLoading = false;
    }

    @Override
    public void onMessagesLoaded(ServerListResult<Message> scrollableMessageList, List<IncrementalLoadingTracker> trackers, List<OrganizationInfo> orgInfo) {
        // Drop the trailing placeholder entry before appending the new page
        if (this.owner.messages.get(this.owner.messages.size() - 1) == null) {
            MessageListFragment messageListFragment = this.owner;
            messageListFragment.messages.remove(this.owner.messages.size() - 1);
        }
        // Organizations are replaced, not merged, so a null or empty orgInfo leaves the list
        // empty.
        this.owner.organizations.clear();
        if (!(orgInfo == null || orgInfo.isEmpty())) {
            this.owner.organizations.addAll(orgInfo);
        }
        this.owner.addMessages(scrollableMessageList, (List) trackers);
        // Page loads chain until shouldLoadMore returns false.
        if (this.owner.shouldLoadMore()) {
            this.owner.loadMoreMessages();
        }
    }
}
