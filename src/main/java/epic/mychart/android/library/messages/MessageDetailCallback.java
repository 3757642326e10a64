/*
 * Parses message detail from a server response's text under the "MessageDetail" key and hands it
 * to a message-detail listener. Errors are passed through unchanged, and both paths check the
 * listener for null.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.sharedmodel.ServerResponse;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

final class MessageDetailCallback implements ResultCallback2<ServerResponse> {
    final MessageListContract.MessageDetailListener listener;

    MessageDetailCallback(MessageListContract.MessageDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ServerResponse result) {
        // Parsing happens before the null check, so it runs even when no listener will receive the
        // result.
        Message detail = ResponseParser.parse(result.getResponseText(), "MessageDetail", Message.class);

        if (listener != null) {
            listener.onSuccess(detail);
        }
    }

    @Override
    public void onError(ErrorResult error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
