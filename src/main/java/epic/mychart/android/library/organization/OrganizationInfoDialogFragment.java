package epic.mychart.android.library.organization;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A popup naming the organisation that holds a piece of data.
 */
public class OrganizationInfoDialogFragment extends DialogFragment {

    public static OrganizationInfoDialogFragment newInstance(OrganizationInfo organizationInfo, String organizationName, boolean isCancelable) {
        OrganizationInfoDialogFragment fragment = new OrganizationInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("organizationName", organizationName);
        fragment.setArguments(args);
        fragment.setCancelable(isCancelable);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString("organizationName"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
