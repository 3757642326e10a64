package epic.mychart.android.library.medications;

/**
 * A medication on a visit's summary (placeholder: the medications part owns it); it reads as its
 * name.
 */
public class Medication {
    private final String mName;
    private final boolean mPossibleDuplicate;

    public Medication(String name, boolean possibleDuplicate) {
        mName = name;
        mPossibleDuplicate = possibleDuplicate;
    }

    public boolean isPossibleDuplicate() {
        return mPossibleDuplicate;
    }

    @Override
    public String toString() {
        return mName == null ? "" : mName;
    }
}
