package epic.mychart.android.library.accountsettings;

/**
 * The e-mail address and phone number the account's notifications go to, as the server has them.
 */
public class GetPatientPreferencesResponse {

    private String mEmail;
    private String mPhoneNumber;

    public GetPatientPreferencesResponse() {
    }

    public GetPatientPreferencesResponse(String email, String phoneNumber) {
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
