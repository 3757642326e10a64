/*
 * Receives either a loaded message or an error for the message detail fragment and updates the
 * fragment's views. On success it shows the content, sets the organization on the message when one
 * was given, and then shows and refreshes the message. On error it may show an alert, hides the
 * loading view, and shows the content and the bottom button.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtil;

class OrganizationCallback implements MessageListContract.MessageDetailListener {

    final MessageDetailFragment fragment;
    final OrganizationInfo organization;

    OrganizationCallback(MessageDetailFragment fragment, OrganizationInfo organization) {
        this.fragment = fragment;
        this.organization = organization;
    }

    @Override
    public void onMessageLoaded(Message message) {
        fragment.contentView.setVisibility(View.VISIBLE);
        // A null organization leaves the message's own organization in place.
        if (organization != null) {
            message.setOrganization(organization);
        }
        fragment.showMessage(message);
        fragment.updateViews();
    }

    @Override
    public void onError(ErrorResult errorResult) {
        // The alert needs a live activity, and ActivityUtil can ask for it to be suppressed.
        if ((fragment.getActivity() != null)
                && !ActivityUtil.shouldSuppressAlerts(fragment.getActivity())) {
            fragment.displayOkAlertForFragment(
                    fragment.getString(R.string.wp_generic_networkerror),
                    fragment.getString(R.string.wp_generic_networkerrortitle), true);
        }
        // These run whether or not the alert was shown, so the screen always leaves its loading
        // state.
        fragment.loadingView.setVisibility(View.GONE);
        fragment.contentView.setVisibility(View.VISIBLE);
        BottomButton bottomButton = fragment.bottomButton;
        if (bottomButton != null)
            bottomButton.setVisibility(View.VISIBLE);
    }
}
