/*
 * Parses a medical advice recipients response string and applies it to the compose activity. It
 * sets the attachment settings and builds the list from provider recipients followed by pool
 * recipients. With a valid recipient context, it applies that context to each recipient and puts
 * any server message text in the body. Unlike the medical advice callback, it never sets subject
 * categories. It also refreshes the recipient view only after the body text is set.
 */
package epic.mychart.android.library.messages;

import java.util.Iterator;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.StringUtil;

class RecipientsStringCallback implements ResultCallback2<String> {
    final ComposeActivity activity;

    RecipientsStringCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String statusResult) {
        GetMedicalAdviceRecipientsResponse recipientsResponse =
                ResponseParser.parseResponse(statusResult, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
        MessageComposeSettings settings = recipientsResponse.getComposeSettings();
        this.activity.setAttachmentSettings(settings.getAttachmentSettings());
        this.activity.recipients = settings.getProviderRecipients();
        this.activity.recipients.addAll(settings.getPoolRecipients());
        // Both context checks require a non-null context that reports itself valid. Otherwise
        // recipients and body stay as the server sent them.
        if (this.activity.recipientContext != null && this.activity.recipientContext.isValid()) {
            Iterator it = this.activity.recipients.iterator();
            while (it.hasNext()) {
                ((MessageRecipient) it.next()).applyContext(this.activity.recipientContext);
            }
        }
        if (this.activity.recipientContext != null && this.activity.recipientContext.isValid()) {
            String msgContent = recipientsResponse.getMessageText();
            if (!StringUtil.isNullOrEmpty(msgContent)) {
                this.activity.messageBodyField.setText(msgContent);
            }
        }
        this.activity.refreshRecipients();
        // This flag is set before onRecipientsLoaded, so that callback sees the recipients as
        // ready.
        this.activity.recipientsLoaded = true;
        this.activity.onRecipientsLoaded();
    }

    @Override
    public void onError(ErrorResult errors) {
        this.activity.handleLoadError(errors, true);
    }
}
