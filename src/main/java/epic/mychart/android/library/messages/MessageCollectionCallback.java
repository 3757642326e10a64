/*
 * Passes a server list of messages, or an error, to a message-list listener and skips both when
 * the listener is null.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.ResultCallback2;

final class MessageCollectionCallback implements ResultCallback2<ServerListResult<Message>> {

    final MessageListContract.MessageListListener listener;

    MessageCollectionCallback(MessageListContract.MessageListListener messageListListener) {
        listener = messageListListener;
    }

    @Override
    public void onSuccess(ServerListResult<Message> result) {
        if (listener != null) {
            // This path has no paging info or response metadata, so both extra arguments are null.
            listener.onSuccess(result, null, null);
        }
    }

    @Override
    public void onError(ErrorResult errorResult) {
        if (listener != null) {
            listener.onError(errorResult);
        }
    }
}
