/*
 * Carries a patient's paperless billing signup state: the status, the contact email and phone, and
 * three flags. The flags say whether a tickler signup is required and whether email or phone
 * contact is allowed. parse fills the object from server XML. writeToParcel and the Parcel
 * constructor move it between Android components, and both must handle the fields in the same
 * order.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaperlessBillingSignupSettings implements IParcelable
{
	private PaperlessSignupResult paperlessStatus;
	private String patientEmail;
	private String patientPhone;
	private boolean ticklerSignupRequired;
	private boolean emailAllowed;
	private boolean phoneAllowed;

	public PaperlessSignupResult getPaperlessStatus()
	{
		return paperlessStatus;
	}

	public String getPatientEmail()
	{
		return patientEmail;
	}

    public boolean isTicklerSignupRequired()
    {
        return ticklerSignupRequired;
    }

	public boolean isEmailAllowed() {
		return emailAllowed;
	}

	public boolean isPhoneAllowed() {
		return phoneAllowed;
	}

	public String getPatientPhone()
	{
		return patientPhone;
	}

	public void setPaperlessStatus(PaperlessSignupResult paperlessStatus)
	{
		this.paperlessStatus = paperlessStatus;
	}

	public void setPatientEmail(String patientEmail)
	{
		this.patientEmail = patientEmail;
	}

	public void setPatientPhone(String patientPhone) {
		this.patientPhone = patientPhone;
	}

    public void setTicklerSignupRequired(boolean isTicklerSignupRequired)
    {
        this.ticklerSignupRequired = isTicklerSignupRequired;
    }

	public void setEmailAllowed(boolean emailAllowed) {
		this.emailAllowed = emailAllowed;
	}

	public void setPhoneAllowed(boolean phoneAllowed) {
		this.phoneAllowed = phoneAllowed;
	}

	@Override
	public void parse(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException
	{
		int eventType = xpp.next();
		// Reads events until the closing endTagName. Start tags not matched below are ignored.
		while (ResponseParser.isBeforeEndTag(xpp, eventType, endTagName))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				// Lowercasing with Locale.US makes the match case-insensitive and independent of
				// the device locale, so PaperlessStatus and paperlessstatus both match.
				String name = ResponseParser.getTagName(xpp).toLowerCase(Locale.US);
				if (name.equals("paperlessstatus"))
				{
					setPaperlessStatus(PaperlessSignupResult.getEnum(xpp.nextText()));
				}
				else if (name.equals("patientemail"))
				{
					setPatientEmail(xpp.nextText());
				}
				else if (name.equals("patientphone"))
				{
					setPatientPhone(xpp.nextText());

				}
                else if (name.equals("ticklersignuprequired"))
                {
                    // Boolean.valueOf gives true only for the text true, in any letter case. Any
                    // other text gives false.
                    setTicklerSignupRequired(Boolean.valueOf(xpp.nextText()).booleanValue());
                }
				else if (name.equals("isemailallowed")){
					setEmailAllowed(Boolean.valueOf(xpp.nextText()).booleanValue());
				}
				else if (name.equals("isphoneallowed")){
					setPhoneAllowed(Boolean.valueOf(xpp.nextText()).booleanValue());
				}
			}

			eventType = xpp.next();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null status is still written as a string, so the slot order never shifts. On read,
		// that string names no constant, and the constructor falls back to null.
		dest.writeString(paperlessStatus == null ? "" : paperlessStatus.name());
		dest.writeString(this.patientEmail);
		dest.writeString(this.patientPhone);
		// The three flags travel as one array of length 3, in the order the constructor unpacks
		// them.
		boolean[] booleanValues = new boolean[]{this.ticklerSignupRequired, this.emailAllowed, this.phoneAllowed};
		dest.writeBooleanArray(booleanValues);
	}

   public static final Parcelable.Creator<PaperlessBillingSignupSettings> CREATOR = new PaperlessBillingSignupSettingsCreator();

	public PaperlessBillingSignupSettings() {}


    public PaperlessBillingSignupSettings(Parcel source)
	{
		// Any string that names no PaperlessSignupResult constant makes valueOf throw
		// IllegalArgumentException. The constructor catches it and leaves the status null.
		try { this.paperlessStatus = PaperlessSignupResult.valueOf(source.readString()); }
		catch(IllegalArgumentException e) { this.paperlessStatus = null; }
		setPatientEmail(source.readString());
		setPatientPhone(source.readString());
		boolean[] booleanValues = new boolean[3];
		source.readBooleanArray(booleanValues);
		setTicklerSignupRequired(booleanValues[0]);
		setEmailAllowed(booleanValues[1]);
		setPhoneAllowed(booleanValues[2]);
	}
}
