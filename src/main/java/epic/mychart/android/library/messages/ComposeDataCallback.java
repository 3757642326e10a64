/*
 * Applies compose settings from the server to the compose screen in order: attachment settings,
 * the combined recipient list, the loaded flag and a loading-state refresh. Errors go to the
 * screen's load-error handler.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

class ComposeDataCallback implements ResultCallback2<MessageComposeSettings> {
    final ComposeActivity activity;

    ComposeDataCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(MessageComposeSettings result) {
        activity.setAttachmentSettings(result.getAttachmentSettings());

        activity.recipients = result.getProviderRecipients();
        // Pool recipients are appended to the list object returned for providers, so the
        // activity's list holds providers first, then pools.
        activity.recipients.addAll(result.getPoolRecipients());
        activity.refreshRecipients();

        activity.settingsLoaded = true;
        activity.updateLoadingState();
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleLoadError(error, true);
    }
}
