/*
 * Fills the compose screen's message-viewer state from a viewers response and shows it, or hides
 * the viewers view on error. The viewers, settings, userWpr and patientWpr are stored on the
 * activity first. RecipientListBuilder then turns them into recipient entries, which are copied as
 * the initial selection and displayed.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import epic.mychart.android.library.customobjects.ErrorResult;

class MessageViewersCallback implements MessageListContract.MessageViewersListener {

    final ComposeActivity activity;
    final Context context;

    MessageViewersCallback(ComposeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(GetMessageViewersResponse result) {
        // Viewers already on the screen are kept; the response's sorted viewers are used only when
        // the list is empty.
        if (activity.viewers.isEmpty()) {
            activity.viewers = result.getSortedViewers();
        }

        activity.viewerSetting = result.getViewerSetting();
        activity.confidentialitySetting = result.getConfidentialitySetting();
        activity.userWpr = result.getUserWpr();
        activity.patientWpr = result.getPatientWpr();

        activity.viewerRecipients = new ArrayList<>(RecipientListBuilder.build(context, activity.viewers, activity.viewerSetting, activity.confidentialitySetting, activity.userWpr, activity.patientWpr));
        // A separate copy keeps the initial recipients apart from later changes to
        // viewerRecipients.
        activity.initialViewerRecipients = new ArrayList<>(activity.viewerRecipients);

        activity.displayViewers();
    }

    @Override
    public void onError(ErrorResult error) {
        if (activity.viewersView != null) {
            activity.viewersView.setVisibility(View.GONE);
        }
    }
}
