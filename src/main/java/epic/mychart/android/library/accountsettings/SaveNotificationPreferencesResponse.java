package epic.mychart.android.library.accountsettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.alerts.models.ContactInfo;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to saving the notification e-mail and phone, read from the
 * PreferencesReviewAlertResponse element: whether it saved them, the values it keeps, and the
 * alert to show.
 */
public class SaveNotificationPreferencesResponse implements IXmlParsable {
    private boolean success;
    private String email;
    private String phone;
    private String alertTitle;
    private String alertMessage;

    public boolean isSuccess() {
        return success;
    }

    public ContactInfo getPreferences() {
        return new ContactInfo(email, phone);
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (ResponseParser.getTagName(parser)) {
                    case "Success": success = Boolean.parseBoolean(parser.nextText().trim()); break;
                    case "Email": email = parser.nextText(); break;
                    case "Phone": phone = parser.nextText(); break;
                    case "AlertTitle": alertTitle = parser.nextText(); break;
                    case "AlertMessage": alertMessage = parser.nextText(); break;
                }
            }
            eventType = parser.next();
        }
    }
}
