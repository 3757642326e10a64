package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.PasscodeUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the account settings screen: loads the account's devices and notification contacts from
 * the server, then shows AccountSettingsFragment and carries out the actions of its rows.
 */
public class AccountSettingsActivity extends TitledMyChartActivity implements AccountSettingsFragment.AccountSettingsHost {

    private final List<Device> mDevices = new ArrayList<>();
    private Device mSelectedDevice;
    private GetPatientPreferencesResponse mPatientPreferences;

    public static Intent makeIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.acct_account_settings;
    }

    @Override
    protected boolean shouldLoadPatient() {
        return false;
    }

    @Override
    protected boolean showsPatientName() {
        return false;
    }

    @Override
    protected void onViewsReady() {
        setTitle(getString(R.string.acct_account_settings_title));
        loadDevices();
    }

    /**
     * Loads the devices and contacts, then shows the settings rows for them; the rows show again
     * when a screen opened from them returns.
     */
    private void loadDevices() {
        AddDeviceService.getDevices(new AddDeviceService.DevicesListener() {
            @Override
            public void onDevices(List<Device> devices, GetPatientPreferencesResponse preferences) {
                runOnUiThread(() -> showSettings(devices, preferences));
            }

            @Override
            public void onError(ErrorResult errorResult) {
                runOnUiThread(() -> showSettings(new ArrayList<>(), null));
            }
        });
    }

    private void showSettings(List<Device> devices, GetPatientPreferencesResponse preferences) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mDevices.clear();
        mSelectedDevice = null;
        String thisDeviceId = DeviceSettingsUtil.getDeviceId();
        for (Device device : devices) {
            if (device.getDeviceId().equals(thisDeviceId)) {
                mSelectedDevice = device;
            } else {
                mDevices.add(device);
            }
        }
        mPatientPreferences = preferences;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.acct_settings_container, AccountSettingsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadDevices();
    }

    @Override
    public List<Device> getDevices() {
        return mDevices;
    }

    @Override
    public Device getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * A device is removed by turning it off for the account on the server.
     */
    @Override
    public void onRemoveDevice(Device device) {
        device.setStatus(Device.Status.OFF);
        AddDeviceService.save(device, false, new DeviceSaveListener());
    }

    @Override
    public void onRemoveAllLogins() {
        List<Device> devices = new ArrayList<>(mDevices);
        if (mSelectedDevice != null) {
            devices.add(mSelectedDevice);
        }
        for (Device device : devices) {
            onRemoveDevice(device);
        }
    }

    @Override
    public void onUpdateNotificationsClick() {
        GetPatientPreferencesResponse preferences = mPatientPreferences != null ? mPatientPreferences : new GetPatientPreferencesResponse();
        startActivity(NotificationPreferencesActivity.createIntentWithContacts(this, preferences.getEmail(), preferences.getPhoneNumber()));
    }

    @Override
    public void onPushToggle() {
        if (mSelectedDevice == null) {
            return;
        }
        boolean on = mSelectedDevice.getPushStatus() != Device.PushStatus.ON;
        Device device = new Device(mSelectedDevice.getDeviceId(), mSelectedDevice.getName(), mSelectedDevice.getStatus(),
                on ? Device.PushStatus.ON : Device.PushStatus.OFF);
        AddDeviceService.save(device, on, new DeviceSaveListener());
    }

    @Override
    public void onPasswordChange() {
        startActivity(PasswordChangeActivity.createIntent(this, PasswordChangeActivity.PasswordChangeType.PasswordReset));
    }

    /**
     * The switch turns a set-up passcode off, or opens the screen that sets a new one.
     */
    @Override
    public void onPasscodeToggle() {
        if (!StringUtil.isNullOrEmpty(DeviceSettingsUtil.getPasscode())) {
            PasscodeUtil.turnOffPasscode(this);
            loadDevices();
        } else {
            startActivity(PasscodeSettingActivity.createIntent(this, PasscodeSettingActivity.SettingType.NEW, ""));
        }
    }

    @Override
    public void onPasscodeChangeClick() {
        startActivity(PasscodeSettingActivity.createIntent(this, PasscodeSettingActivity.SettingType.UPDATE, ""));
    }

    @Override
    public void onFingerprintClick() {
        Toast.makeText(this, R.string.acct_not_available, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onArrivalClick() {
        Toast.makeText(this, R.string.acct_not_available, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTwoFactorClick() {
        Toast.makeText(this, R.string.acct_not_available, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTwoFactorDescriptionClick() {
        Toast.makeText(this, R.string.acct_not_available, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setDefaultPersonId(String identifier) {
        DeviceSettingsUtil.setDefaultPersonWprId(SessionUtil.getCurrentUserId(), identifier);
    }

    @Override
    public IPEPerson getDefaultPerson() {
        String identifier = DeviceSettingsUtil.getDefaultPersonWprId(SessionUtil.getCurrentUserId());
        UserContext context = SessionUtil.getCurrentUserContext();
        if (identifier == null || context == null) {
            return null;
        }
        for (IPEPerson person : context.getPersonList()) {
            if (identifier.equals(person.getIdentifier())) {
                return person;
            }
        }
        return null;
    }

    @Override
    public GetPatientPreferencesResponse getPatientPreferences() {
        return mPatientPreferences;
    }

    @Override
    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation() {
        return null;
    }

    @Override
    public void onPersonalizeClick() {
        startActivity(ComponentActivity.makeIntent(this, PersonalizeFragment.newInstance(SessionUtil.getCurrentUserContext())));
    }

    @Override
    public void onCommunityManageClick() {
        Toast.makeText(this, R.string.acct_not_available, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFamilyAccessClick() {
        Toast.makeText(this, R.string.acct_not_available, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the devices after a save, so the rows show what the server has.
     */
    private class DeviceSaveListener implements AddDeviceService.SaveListener {
        @Override
        public void onSave() {
            runOnUiThread(AccountSettingsActivity.this::loadDevices);
        }

        @Override
        public void onFailSave() {
            runOnUiThread(() -> Toast.makeText(AccountSettingsActivity.this, R.string.acct_save_failed, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void OnServerError(ErrorResult errorResult) {
            onFailSave();
        }
    }
}
