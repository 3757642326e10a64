package epic.mychart.android.library.sharedmodel;

/**
 * The department a visit takes place in.
 */
public class Department {

    private final String mId;
    private final String mName;

    public Department(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
