/*
 * Checks and submits the notification e-mail and phone when the save button is tapped. The button
 * is disabled before anything else, so further taps do nothing while the save is in progress. It
 * is re-enabled here only when the address is rejected. Otherwise both trimmed values go to
 * AddDeviceService, along with a NotificationPreferencesResultCallback that holds this listener and those
 * values.
 */
package epic.mychart.android.library.accountsettings;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.StringUtil;

class SaveClickListener implements View.OnClickListener {
    final NotificationPreferencesActivity activity;

    SaveClickListener(NotificationPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Disabling comes before validation so a double tap cannot start two checks or two saves.
        activity.saveButton.setEnabled(false);
        String trimmedEmail = StringUtil.trimSpaces(this.activity.emailEditText.getText().toString());
        // An empty address is accepted; anything else has to be a valid e-mail address
        if (!StringUtil.isNullOrEmpty(trimmedEmail) && !EmailValidator.isValid(trimmedEmail)) {
            AppCompatActivity activity = this.activity;
            DialogHelper.showAlert(activity, activity.getString(R.string.wp_generic_alert_title), this.activity.getString(R.string.wp_notificationpreferences_alert_validemail));
            // Re-enabled so the user can correct the address and tap save again.
            this.activity.saveButton.setEnabled(true);
            return;
        }
        // The phone number is trimmed but never validated here, so any text, including empty, is
        // sent.
        String trimmedPhone = StringUtil.trimSpaces(this.activity.phoneEditText.getText().toString());
        AddDeviceService.saveNotificationPreferences(trimmedEmail, trimmedPhone, new NotificationPreferencesResultCallback(this, trimmedEmail, trimmedPhone));
    }
}
