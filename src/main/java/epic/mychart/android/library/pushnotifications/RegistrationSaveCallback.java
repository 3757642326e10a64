/*
 * Reports the outcome of saving a device registration back to the registration service. A
 * successful save counts as success, while a server error and a failed save both report failure
 * through the same onSaveUpdateDevice(false) call.
 */
package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.customobjects.ErrorResult;

class RegistrationSaveCallback implements AddDeviceService.SaveListener {
    final RegistrationIntentService service;
    final boolean wasEnabled;

    RegistrationSaveCallback(RegistrationIntentService service, boolean wasEnabled) {
        this.service = service;
        this.wasEnabled = wasEnabled;
    }

    @Override
    public void onSave() {
        // Push is recorded as enabled only when it was off before this save.
        if (!this.wasEnabled) {
            Device.setPushNotificationsEnabled(true);
        }
        service.onSaveUpdateDevice(true);
    }

    @Override
    public void OnServerError(ErrorResult error) {
        service.onSaveUpdateDevice(false);
    }

    @Override
    public void onFailSave() {
        service.onSaveUpdateDevice(false);
    }
}
