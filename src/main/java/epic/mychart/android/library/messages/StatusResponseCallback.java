/*
 * Sorts a server status string into success or failure for a status listener and forwards
 * transport errors. Each path skips a null listener.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.StringUtil;

final class StatusResponseCallback implements ResultCallback2<String> {

    final MessageListContract.StatusResultListener listener;

    StatusResponseCallback(MessageListContract.StatusResultListener statusResultListener) {
        listener = statusResultListener;
    }

    @Override
    public void onSuccess(String result) {
        // Success means the normalized text contains ">1</status>", that is, a status element
        // whose value is 1. Any other text goes to onFailure together with the raw, unnormalized
        // result.
        if (StringUtil.normalize(result).contains(">1</status>")) {
            if (listener != null) {
                listener.onSuccess(result);
            }
        } else {
            if (listener != null) {
                listener.onFailure(result);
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
