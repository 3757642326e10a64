package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.alerts.models.ContactInfo;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Ends the notification preferences screen once the server has saved the e-mail and phone: the
 * server's alert is shown and the saved values are returned as the result. A refused save shows
 * the server's alert, a failed one the error, and both let the user try again.
 */
class NotificationPreferencesResultCallback implements AddDeviceService.PreferencesCallback {
    final SaveClickListener listener;
    final String email;
    final String phone;

    NotificationPreferencesResultCallback(SaveClickListener listener, String email, String phone) {
        this.listener = listener;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public void onSuccess(ContactInfo preferences, String alertTitle, String alertMessage) {
        NotificationPreferencesActivity activity = listener.activity;
        if (alertMessage != null && !alertMessage.isEmpty()) {
            DialogHelper.showAlert(activity, alertTitle, alertMessage);
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("email", preferences.getEmail()).putExtra("phone", preferences.getPhoneNumber()));
        activity.finish();
    }

    @Override
    public void onRefused(String alertTitle, String alertMessage) {
        listener.activity.saveButton.setEnabled(true);
        DialogHelper.showAlert(listener.activity, alertTitle, alertMessage);
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        listener.activity.saveButton.setEnabled(true);
        listener.activity.showErrorResult(errorResult, false);
    }
}
