/*
 * Passes a string result or an error unchanged to a message-action listener. Unlike the other
 * callbacks here, it does not check the listener for null, so one must be supplied.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

final class ForwardingStringCallback implements ResultCallback2<String> {
    final MessageListContract.MessageActionListener listener;

    ForwardingStringCallback(MessageListContract.MessageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        listener.onSuccess(result);
    }

    @Override
    public void onError(ErrorResult error) {
        listener.onError(error);
    }
}
