package epic.mychart.android.library.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Custom BroadcastReceiver class, which simply refreshes the Message List
 * when a broadcast is received.
 */
/*package*/ class RefreshReceiver extends BroadcastReceiver {
    /**
     * Refreshes the owner's message list on any broadcast it is registered for.
     */
    final MessageListFragment owner;

    RefreshReceiver(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are not checked.
        this.owner.refreshMessages();
    }
}
