/*
 * Applies the medical advice recipients response to the compose screen. It parses the raw string
 * and passes the attachment settings to the activity. It builds the recipient list from provider
 * recipients followed by pool recipients. When the activity has a valid recipient context, it
 * applies that context to every recipient and fills the message body with any text the server
 * sent. It then refreshes the recipient view, stores subject categories, and marks recipients as
 * loaded before notifying the activity. Errors go to the activity's load error handler with true.
 */
package epic.mychart.android.library.messages;

import java.util.Iterator;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.StringUtil;

class MedicalAdviceRecipientsCallback implements ResultCallback2<String> {
    final ComposeActivity activity;

    MedicalAdviceRecipientsCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String statusResult) {
        // The settings access assumes the parser returns a response; a null result throws
        // here.
        GetMedicalAdviceRecipientsResponse recipientsResponse =
                ResponseParser.parseResponse(statusResult, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
        MessageComposeSettings settings = recipientsResponse.getComposeSettings();
        this.activity.setAttachmentSettings(settings.getAttachmentSettings());
        // The list returned for provider recipients becomes the activity's list, and the pool
        // recipients are appended to it next.
        this.activity.recipients = settings.getProviderRecipients();
        this.activity.recipients.addAll(settings.getPoolRecipients());
        if (this.activity.recipientContext != null && this.activity.recipientContext.isValid()) {
            Iterator it = this.activity.recipients.iterator();
            while (it.hasNext()) {
                ((MessageRecipient) it.next()).applyContext(this.activity.recipientContext);
            }
        }
        this.activity.refreshRecipients();
        this.activity.subjectCategories = settings.getSubjectCategories();
        if (this.activity.recipientContext != null && this.activity.recipientContext.isValid()) {
            String msgContent = recipientsResponse.getMessageText();
            if (!StringUtil.isNullOrEmpty(msgContent)) {
                this.activity.messageBodyField.setText(msgContent);
            }
        }
        // This flag is set before onRecipientsLoaded, so that callback already sees the recipients
        // as loaded.
        this.activity.recipientsLoaded = true;
        this.activity.onRecipientsLoaded();
    }

    @Override
    public void onError(ErrorResult errors) {
        this.activity.handleLoadError(errors, true);
    }
}
