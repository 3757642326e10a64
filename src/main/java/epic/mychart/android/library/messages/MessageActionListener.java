/*
 * Reports the outcome of a server action on one message in the list. On success the activity
 * removes the message. On failure the fragment is given the original item handler and view holder
 * so it can restore the row.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;

/*package*/ class MessageActionListener implements MessageListContract.MessageActionListener {
    final MessagesActivity activity;
    final Message message;
    final MessageListContract.ItemHandler listener;
    final MessageViewHolder holder;
    
    MessageActionListener(MessagesActivity activity, Message message, MessageListContract.ItemHandler listener, MessageViewHolder holder) {
        this.activity = activity;
        this.message = message;
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void onSuccess(String responseBody) {
        this.activity.onMessageRemoved(this.message);
    }
    
    @Override
    public void onFailure(ErrorResult errors) {
        // With no list fragment, a failure is dropped.
        if (activity.messageListFragment != null) {
            activity.messageListFragment.onMessageActionFailed(this.message, this.listener, this.holder);
        }
    }
}
