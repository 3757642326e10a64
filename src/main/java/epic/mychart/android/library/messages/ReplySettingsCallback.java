/*
 * Applies reply settings parsed from a server string to the compose screen in order: attachment
 * settings, an optional prefilled reply body, the loaded flag and a loading-state refresh. Errors
 * go to the load-error handler.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.StringUtil;

class ReplySettingsCallback implements ResultCallback2<String> {

    final ComposeActivity activity;

    ReplySettingsCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        ReplySettingsResponse response = ResponseParser.parse(result, "GetMessageReplySettingsResponse", ReplySettingsResponse.class);

        activity.setAttachmentSettings(response.getAttachmentSettings());

        // The body is prefilled only when there is an original message that asks for prefill and
        // the server sent non-empty reply text; otherwise the field keeps its current text.
        if (activity.originalMessage != null && activity.originalMessage.shouldPrefillReply() && !StringUtil.isNullOrEmpty(response.getReplyText())) {
            activity.messageBodyField.setText(response.getReplyText());
        }

        activity.settingsLoaded = true;
        activity.updateLoadingState();
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleLoadError(error, true);
    }
}
