package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.utilities.PreferenceUtil;

/**
 * A device registered for the account: its id and name, whether it gets the account's
 * notifications (status) and whether push notifications are set up on it (push status).
 */
public class Device {
    /**
     * Whether push notifications were turned on for this device by a completed registration.
     */
    private static final String KEY_PUSH_ENABLED = "Device#PushNotificationsEnabled";

    public enum Status {
        OFF, ON
    }

    public enum PushStatus {
        OFF, ON
    }

    private final String deviceId;
    private final String name;
    private Status status;
    private PushStatus pushStatus;

    public Device(String deviceId, String name, Status status, PushStatus pushStatus) {
        this.deviceId = deviceId;
        this.name = name;
        this.status = status;
        this.pushStatus = pushStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public PushStatus getPushStatus() {
        return pushStatus;
    }

    public static void setPushNotificationsEnabled(boolean enabled) {
        PreferenceUtil.putBoolean(KEY_PUSH_ENABLED, enabled);
    }

    public static boolean isPushNotificationsEnabled() {
        return PreferenceUtil.getBoolean(KEY_PUSH_ENABLED, false);
    }
}
