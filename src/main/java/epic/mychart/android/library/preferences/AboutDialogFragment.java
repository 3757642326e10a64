/*
 * Shows the About box from the settings screen, an alert with the app's version name and the
 * current year in its message, a title and an OK button. SettingsFragment calls newInstance, which
 * passes the preference key and itself as target fragment, and the base dialog class then builds
 * the box through onCreateDialog.
 */
package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import epic.mychart.android.library.R;

import java.util.Calendar;

public class AboutDialogFragment extends PreferenceDialogFragmentCompat implements DialogInterface.OnClickListener {

    /**
     * Nothing is saved or changed when the box closes, so this stays empty.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The OK button is wired to this listener in onCreateDialog, so pressing it only dismisses
        // the box.
        dialogInterface.dismiss();
    }

    public static AboutDialogFragment newInstance(Fragment settingsFragment) {
        final Bundle args = new Bundle();
        final AboutDialogFragment settingsDialogFragment = new AboutDialogFragment();
        // PreferenceDialogFragmentCompat reads ARG_KEY and the target fragment to find its
        // preference, so both must be set before the dialog is shown.
        args.putString(ARG_KEY, settingsFragment.getString(R.string.wp_key_preferences_about));
        settingsDialogFragment.setArguments(args);
        settingsDialogFragment.setTargetFragment(settingsFragment, 0);
        return settingsDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        try {
            // The message takes two format arguments: the installed package's versionName and the
            // year from the device clock, for example "4.2" and "2024".
            builder.setMessage(getString(
                    R.string.wp_menuabout_text,
                    getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName,
                    String.valueOf(Calendar.getInstance().get(Calendar.YEAR))
            ));
        } catch (PackageManager.NameNotFoundException e) {
            // Not going to display version numbers
        }

        // Title and button are set outside the try, so the box still shows without a message if
        // the package lookup fails.
        builder.setTitle(R.string.wp_menu_about);
        builder.setPositiveButton(R.string.wp_generic_ok, this);
        return builder.create();
    }
}
