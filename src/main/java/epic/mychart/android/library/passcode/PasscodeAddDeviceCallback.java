/*
 * Handles the server's answer to registering this device during new passcode setup. On a
 * successful status it creates a key, stores the account id, device token and passcode, and
 * finishes the activity with RESULT_OK. Any other outcome returns the activity to passcode entry
 * so the user starts over, and an error result is handed to the activity's error display.
 */
package epic.mychart.android.library.passcode;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.KeyStoreHelper;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

class PasscodeAddDeviceCallback implements AddDeviceService.AddDeviceListener {
    final PasscodeSettingActivity activity;

    PasscodeAddDeviceCallback(PasscodeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String responseString) {
        // An empty response is treated as a failure, so the keypad is shown again.
        if (!StringUtil.isEmpty(responseString)) {
            AddDeviceResponse response = ResponseParser.parse(responseString, "AddDeviceResponse",
                    AddDeviceResponse.class);
            // Only ADD_DEVICE_SUCCEEDED counts as success; every other status takes the retry path
            // below.
            if (response.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                KeyStoreHelper.generateKey("MyChart_TokenKey", false, activity);
                DeviceSettingsUtil.saveAccountId(SessionUtil.getAccountId());
                DeviceSettingsUtil.saveToken(response.getDeviceToken());
                DeviceSettingsUtil.savePasscode(activity, activity.passcode);
                // The caller gets its own launch intent back as the result data.
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                activity.finish();
            } else {
                // Undoes what handlePasscodeConfirmed did for a new passcode: keypad shown,
                // loading hidden; resetPasscodeEntry then drops the first entry so both entries
                // must be typed again.
                activity.passcodeLayout.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
                activity.showMessage(R.string.wp_addpasscode_failed);
                activity.resetPasscodeEntry();
            }
        } else {
            activity.passcodeLayout.setVisibility(View.VISIBLE);
            activity.loadingView.setVisibility(View.GONE);
            activity.showMessage(R.string.wp_addpasscode_failed);
            activity.resetPasscodeEntry();
        }
    }

    @Override
    public void onError(ErrorResult errorResult) { activity.showErrorResult(errorResult, true); }
}
