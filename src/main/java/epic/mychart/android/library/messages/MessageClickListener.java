/*
 * Routes taps and action clicks on message rows to the hosting activity, tagging each with the
 * fragment's current mailbox.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/*package*/ class MessageClickListener implements MessageListContract.ItemClickListener {
    final MessageListFragment owner;
    
    MessageClickListener(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMessageClicked(Message item, View v) {
        FragmentActivity activity = this.owner.getActivity();
        // The indexOf check skips items no longer in the fragment's list. A host other than
        // MessagesActivity gets no detail view.
        if ((activity instanceof MessagesActivity) && this.owner.messages.indexOf(item) >= 0) {
            ((MessagesActivity) activity).showDetailWithTransition(this.owner.mailbox, item, v);
        }
    }
    
    @Override
    public void onMessageActionClicked(Message item, MessageViewHolder itemHolder) {
        FragmentActivity activity = this.owner.getActivity();
        // Action clicks take the same swipe handler path as a swipe on the row.
        if ((activity instanceof MessageListContract.SwipeListener) && this.owner.messages.indexOf(item) >= 0) {
            ((MessageListContract.SwipeListener) activity).onMessageSwiped(item, this.owner.mailbox, itemHolder);
        }
    }
}
