package epic.mychart.android.library.pushnotifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.firebase.iid.FirebaseInstanceId;

import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Registers this device's push token with the signed-in organisation, and tells the screens
 * listening for ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE whether that worked.
 */
public class RegistrationIntentService extends IntentService {

    public static final String ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE =
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE";
    public static final String EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT =
            "RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Starts the registration when someone is signed in; signed out there is nothing to register for.
     */
    public static void register(Context context) {
        if (SessionUtil.getCurrentUser() != null) {
            context.startService(new Intent(context, RegistrationIntentService.class));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = WPAPIFirebaseMessagingService.getPushToken(this);
        if (token != null) {
            onGetTokenEndUpdateDevice(token);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new TokenSuccessListener(this))
                    .addOnFailureListener(e -> onSaveUpdateDevice(false));
        }
    }

    /**
     * Saves this device with push notifications on and the given token.
     */
    void onGetTokenEndUpdateDevice(String token) {
        WPAPIFirebaseMessagingService.savePushToken(this, token);
        Device device = new Device(DeviceSettingsUtil.getDeviceId(), android.os.Build.MODEL, Device.Status.ON, Device.PushStatus.ON);
        AddDeviceService.save(device, true, new RegistrationSaveCallback(this, Device.isPushNotificationsEnabled()));
    }

    void onSaveUpdateDevice(boolean success) {
        Intent result = new Intent(ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE)
                .putExtra(EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT, success);
        BroadcastManager.sendLocalBroadcast(getApplicationContext(), result);
    }
}
