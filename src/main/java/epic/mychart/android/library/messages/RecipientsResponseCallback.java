/*
 * Applies already parsed compose settings to the compose activity: attachment settings, provider
 * recipients followed by pool recipients, and subject categories. It then marks recipients loaded
 * and notifies the activity. No recipient context or prefilled body text is applied here. Errors
 * go to the activity's load error handler.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

class RecipientsResponseCallback implements ResultCallback2<MessageComposeSettings> {
    final ComposeActivity activity;

    RecipientsResponseCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(MessageComposeSettings settings) {
        this.activity.setAttachmentSettings(settings.getAttachmentSettings());
        this.activity.recipients = settings.getProviderRecipients();
        this.activity.recipients.addAll(settings.getPoolRecipients());
        this.activity.refreshRecipients();
        this.activity.subjectCategories = settings.getSubjectCategories();
        this.activity.recipientsLoaded = true;
        this.activity.onRecipientsLoaded();
    }

    @Override
    public void onError(ErrorResult errors) {
        this.activity.handleLoadError(errors, true);
    }

}
