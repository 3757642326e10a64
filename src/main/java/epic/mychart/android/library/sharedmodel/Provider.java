package epic.mychart.android.library.sharedmodel;

/**
 * A provider as the provider detail view shows it: name, specialty, when last seen, photo and
 * phone, with the display flags the caller chose.
 */
public class Provider {

    private final String mPreferredName;
    private final String mSpecialty;
    private final String mVisitDate;
    private final String mImageDownloadURL;
    private final String mPhoneNumber;
    private final boolean mIsPCP;
    private final boolean mShouldShowPin;
    private final boolean mShowSecondaryPhoneView;
    private final boolean mShouldShowSubtitle;
    private final String mTimeZone;
    private final boolean mShouldTintImageBlue;
    private final String mGender;
    private final String mNote;
    private final boolean mIsExternal;
    private String mAddress;
    private String mDepartmentName;

    public Provider(String preferredName, String specialty, String visitDate, String imageDownloadURL,
                    String phoneNumber, boolean isPCP, boolean shouldShowPin, boolean showSecondaryPhoneView,
                    boolean shouldShowSubtitle, String timeZone, boolean shouldTintImageBlue, String gender,
                    String note, boolean isExternal) {
        mPreferredName = preferredName;
        mSpecialty = specialty;
        mVisitDate = visitDate;
        mImageDownloadURL = imageDownloadURL;
        mPhoneNumber = phoneNumber;
        mIsPCP = isPCP;
        mShouldShowPin = shouldShowPin;
        mShowSecondaryPhoneView = showSecondaryPhoneView;
        mShouldShowSubtitle = shouldShowSubtitle;
        mTimeZone = timeZone;
        mShouldTintImageBlue = shouldTintImageBlue;
        mGender = gender;
        mNote = note;
        mIsExternal = isExternal;
    }

    public String getPreferredName() {
        return mPreferredName;
    }

    public String getName() {
        return mPreferredName;
    }

    public String getSpecialty() {
        return mSpecialty;
    }

    public String getVisitDate() {
        return mVisitDate;
    }

    public String getImageDownloadURL() {
        return mImageDownloadURL;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public boolean isPCP() {
        return mIsPCP;
    }

    public boolean shouldShowPin() {
        return mShouldShowPin;
    }

    public boolean showSecondaryPhoneView() {
        return mShowSecondaryPhoneView;
    }

    public boolean shouldShowSubtitle() {
        return mShouldShowSubtitle;
    }

    public boolean shouldTintImageBlue() {
        return mShouldTintImageBlue;
    }

    public String getNote() {
        return mNote;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        mDepartmentName = departmentName;
    }
}
