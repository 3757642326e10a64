package epic.mychart.android.library.alerts.models;

/**
 * The patient's contact details as an alert reports them: the e-mail address and phone number on
 * file, either of which may be blank.
 */
public class ContactInfo {

    private final String mEmail;
    private final String mPhoneNumber;

    public ContactInfo(String email, String phoneNumber) {
        mEmail = email;
        mPhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
