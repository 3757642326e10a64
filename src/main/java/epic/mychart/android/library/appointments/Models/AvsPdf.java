package epic.mychart.android.library.appointments.Models;

/**
 * A document of a visit's after-visit summary; it reads as its title.
 */
public class AvsPdf {
    private final String mId;
    private final String mTitle;

    public AvsPdf(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mTitle == null ? "" : mTitle;
    }
}
