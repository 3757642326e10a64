/*
 * Forwards an already parsed Message, or an error, to a message-detail listener unchanged. Both
 * paths are skipped when the listener is null, so results that arrive with no listener are
 * dropped.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

final class MessageCallback implements ResultCallback2<Message> {
    final MessageListContract.MessageDetailListener listener;

    MessageCallback(MessageListContract.MessageDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Message result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void onError(ErrorResult error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
