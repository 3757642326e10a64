/*
 * Parses customer service settings from a server string and sets up the compose screen for
 * choosing a topic. A null parse result is reported as a load error and stops there. Otherwise
 * attachment settings are cleared, the topics are stored and shown according to their count, and
 * the screen is marked loaded and refreshed.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

class CustomerServiceSettingsCallback implements ResultCallback2<String> {

    final ComposeActivity activity;

    CustomerServiceSettingsCallback(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String result) {
        CustomerServiceTopicParser parser = ResponseParser.parse(result, "CustomerServiceSettings", CustomerServiceTopicParser.class);

        if (parser == null) {
            activity.handleLoadError(new ErrorResult(new Exception("Failed to get customer service settings")), true);
            return;
        }

        // Attachment settings are set to null for this flow rather than loaded from the response.
        activity.setAttachmentSettings(null);

        activity.topics = parser.getTopics();
        // With zero topics neither view changes; one topic shows the single-topic view, and two or
        // more call displayTopics.
        if (activity.topics.size() == 1) {
            // If there's only one item, show the single-topic view
            activity.singleTopicView.setVisibility(View.VISIBLE);
        } else if (activity.topics.size() > 1) {
            // Display a list of customer service topic options
            activity.displayTopics();
        }

        activity.settingsLoaded = true;
        activity.updateLoadingState();
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleLoadError(error, true);
    }
}
