package epic.mychart.android.library.utilities.tooltips;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

/**
 * Shows the app's tool tip: how to get around the library's screens.
 */
public class ToolTipDialogFragment extends DialogFragment {

    public static ToolTipDialogFragment newInstance() {
        return new ToolTipDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wp_preferences_tool_tip_title)
                .setMessage(R.string.wp_preferences_tool_tip_text)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
