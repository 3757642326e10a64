/*
 * Parses a raw server string into a list of attachments and hands it to an attachment-list
 * listener. An empty list is reported as an error, and transport errors pass straight through.
 * Both paths do nothing when no listener was given.
 */
package epic.mychart.android.library.messages;

import java.util.List;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

final class AttachmentListCallback implements ResultCallback2<String> {
    final MessageListContract.AttachmentListListener listener;

    AttachmentListCallback(MessageListContract.AttachmentListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        if (listener != null) {
            //noinspection unchecked
            List<Attachment> list = ResponseParser.parseResponse(result, "Attachment", Attachment.class).getAttachments();
            // An empty parse result goes to onError with a new ErrorResult rather than to
            // onSuccess with an empty list.
            if (list.size() > 0) {
                listener.onSuccess(list);
            } else {
                listener.onError(new ErrorResult());
            }
        }
    }

    @Override
    public void onError(ErrorResult error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
