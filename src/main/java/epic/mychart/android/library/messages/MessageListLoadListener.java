/*
 * Handles a full load of the message list. On success it replaces the fragment's messages and
 * organizations with the new data. It then keeps requesting more pages while the fragment asks for
 * them. On failure it clears the loading flag and shows a generic server error, and dismissing
 * that error finishes the activity.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

/*package*/ class MessageListLoadListener implements MessageListContract.MessageListListener {
    final MessageListFragment owner;
    
    MessageListLoadListener(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMessagesLoaded(ServerListResult<Message> scrollableMessageList, List<IncrementalLoadingTracker> trackers, List<OrganizationInfo> orgInfo) {
        // Clearing messages first makes this a full reload. The refresh listener keeps existing
        // messages and appends to them instead.
        this.owner.messages.clear();
        this.owner.organizations.clear();
        if (!(orgInfo == null || orgInfo.isEmpty())) {
            this.owner.organizations.addAll(orgInfo);
        }
        this.owner.addMessages(scrollableMessageList, (List) trackers);
        if (this.owner.shouldLoadMore()) {
            this.owner.loadMoreMessages();
        }
    }

    @Override
    public void onLoadFailed(ErrorResult errors) {
        this.owner.isLoading = false;
        DialogHelper.showDialog(this.owner.getContext(), 0, R.string.wp_generic_servererror, 0, new FinishOnDismissListener(this));
    }
}
