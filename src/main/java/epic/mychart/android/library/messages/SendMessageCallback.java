/*
 * Interprets the result of sending a composed message. A response containing a true element value
 * counts as sent. In that case a confirmation dialog is shown, and its dismissal broadcasts the
 * sent event and finishes the activity. Any other response, or a request error, logs a failed send
 * under the customer service or medical advice feature depending on message type. It then clears
 * the sending flag if the activity tracks it, records whether an error came with the failure, and
 * calls onSendFailed.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.LogEvent;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

/*package*/ class SendMessageCallback implements ResultCallback2<String> {
    final ComposeActivity activity;

    SendMessageCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        // The server reports a successful send with a true value in its response
        if (StringUtil.normalize(response).contains(">true</")) {
            DialogHelper.showDialog(this.activity, R.string.wp_compose_title_messagesent, R.string.wp_compose_alert_messagesent, R.string.wp_compose_alert_messagesent_ok, new MessageSentDismissListener(this));
            return;
        }
        if (this.activity.messageType == Message.MessageType.kMessageTypeCustomerService) {
            ViewTextUtil.log(new LogEvent(LogEvent.Feature.CustomerServiceRequest, LogEvent.Action.Put, "failed sending a message"));
        } else {
            ViewTextUtil.log(new LogEvent(LogEvent.Feature.MedicalAdviceRequest, LogEvent.Action.Put, "failed sending a message"));
        }
        if (this.activity.trackSending) {
            this.activity.isSending = false;
        }
        // False marks a response that arrived but did not report success, unlike the true set in
        // onError when the request itself failed.
        this.activity.sendFailedWithError = false;
        this.activity.onSendFailed();
    }

    @Override
    public void onError(ErrorResult error) {
        if (this.activity.messageType == Message.MessageType.kMessageTypeCustomerService) {
            ViewTextUtil.log(new LogEvent(LogEvent.Feature.CustomerServiceRequest, LogEvent.Action.Put, "failed sending a message"));
        } else {
            ViewTextUtil.log(new LogEvent(LogEvent.Feature.MedicalAdviceRequest, LogEvent.Action.Put, "failed sending a message"));
        }
        if (this.activity.trackSending) {
            this.activity.isSending = false;
        }
        this.activity.sendFailedWithError = true;
        this.activity.onSendFailed();
    }
}
