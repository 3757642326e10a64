package epic.mychart.android.library.accountsettings;

/**
 * Borrowed placeholder (owner: settings part). This device as the organisation knows it: its id
 * and whether it takes notifications.
 */
public class Device {

    public enum Status {
        OFF,
        ON
    }

    private final String mId;
    private Status mStatus = Status.OFF;

    public Device(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }
}
