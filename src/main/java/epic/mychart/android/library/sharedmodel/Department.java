package epic.mychart.android.library.sharedmodel;

/**
 * The department a visit takes place in.
 */
public class Department {

    private final String mId;
    private final String mName;
    private final String mAddress;
    private final String mPhoneNumber;

    public Department(String id, String name) {
        this(id, name, null, null);
    }

    public Department(String id, String name, String address, String phoneNumber) {
        mId = id;
        mName = name;
        mAddress = address;
        mPhoneNumber = phoneNumber;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
