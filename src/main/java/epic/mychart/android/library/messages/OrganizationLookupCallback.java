/*
 * Receives the result of an organization lookup for a message list fragment and opens the
 * medical-advice compose screen. With zero or one organization it composes directly; with more it
 * first shows a selection dialog and composes for the chosen one. Either way the loading view is
 * hidden afterwards, and a failed lookup shows a server error whose dismissal finishes the
 * activity.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.OrganizationLoader;
import epic.mychart.android.library.community.OrganizationSelectionDialog;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

class OrganizationLookupCallback implements OrganizationLoader.Listener {

    final MessageListFragment fragment;

    OrganizationLookupCallback(MessageListFragment fragment) { this.fragment = fragment; }

    @Override
    public void onOrganizationsLoaded(List<OrganizationInfo> organizations)
    {
        // An empty list and a one-organization list both take this path, so no organization is
        // passed to the intent.
        if (organizations.size() <= 1)
        {
            fragment.startActivity(ComposeActivity.createIntent(fragment.getContext(),
                        Message.MessageType.kMessageTypeMedicalAdvice));
        }
        else
        {
            OrganizationSelectionDialog dialog = OrganizationSelectionDialog.newInstance(organizations,
                    fragment.getString(R.string.wp_msg_organization_select));

            // The dialog stays open until a choice is made; the listener dismisses it after
            // starting the compose screen.
            dialog.setOnOrganizationSelectedListener(info -> {
                launchComposeForOrganization(dialog, info);
            });

            dialog.show(fragment.getActivity().getSupportFragmentManager(), "OrganizationInfoFragment");
        }
        fragment.loadingView.setVisibility(View.GONE);
    }

    private void launchComposeForOrganization(OrganizationSelectionDialog dialog, OrganizationInfo info) {
        fragment.startActivity(ComposeActivity.createIntent(fragment.getContext(),
                Message.MessageType.kMessageTypeMedicalAdvice, info));
        dialog.dismiss();
    }

    @Override
    public void onError()
    {
        DialogHelper.showAlert(fragment.getContext(), 0, R.string.wp_generic_servererror, 0,
                new DismissFinishListener(this));
    }

}
