package epic.mychart.android.library.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Lets the user pick one of several organizations by name.
 */
public class OrganizationSelectionDialog extends DialogFragment {

    /** Told which organization was picked. */
    public interface OnOrganizationSelectedListener {
        void onOrganizationSelected(OrganizationInfo organization);
    }

    private static final String KEY_ORGANIZATIONS = ".community.OrganizationSelectionDialog#organizations";
    private static final String KEY_TITLE = ".community.OrganizationSelectionDialog#title";

    private OnOrganizationSelectedListener mListener;

    public static OrganizationSelectionDialog newInstance(List<OrganizationInfo> organizations, String title) {
        OrganizationSelectionDialog dialog = new OrganizationSelectionDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_ORGANIZATIONS, new ArrayList<>(organizations));
        args.putString(KEY_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnOrganizationSelectedListener(OnOrganizationSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final ArrayList<OrganizationInfo> organizations = args.getParcelableArrayList(KEY_ORGANIZATIONS);
        final List<OrganizationInfo> choices = organizations == null ? new ArrayList<OrganizationInfo>() : organizations;
        CharSequence[] names = new CharSequence[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).getOrganizationName();
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setItems(names, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onOrganizationSelected(choices.get(which));
                    }
                })
                .create();
    }
}
