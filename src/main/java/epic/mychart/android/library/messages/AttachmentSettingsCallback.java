/*
 * Gives loaded attachment settings to the compose screen, marks its settings as loaded and
 * refreshes its loading state. Failures go to the screen's load-error handler.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

class AttachmentSettingsCallback implements ResultCallback2<AttachmentSettings> {

    final ComposeActivity activity;

    AttachmentSettingsCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AttachmentSettings result) {
        activity.setAttachmentSettings(result);

        // The flag is set before updateLoadingState so that the refresh sees the settings as
        // loaded.
        activity.settingsLoaded = true;
        activity.updateLoadingState();
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleLoadError(error, true);
    }
}
