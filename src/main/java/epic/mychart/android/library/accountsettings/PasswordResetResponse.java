package epic.mychart.android.library.accountsettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to a password change, read from the SetPasswordResponse element: the outcome
 * and the password lengths the organisation allows.
 */
public class PasswordResetResponse implements IXmlParsable {

    /**
     * The outcome codes the server sends; an unknown or unreadable code gives Unknown.
     */
    public enum PasswordStatus {
        Unknown,
        PasswordStatusSuccess,
        PasswordStatusErrorIncorrectOld,
        PasswordStatusErrorIncorrectLength,
        PasswordStatusErrorAlphanumeric,
        PasswordStatusErrorCase,
        PasswordStatusErrorSpecialCharacters,
        PasswordStatusErrorID,
        PasswordStatusTooManyAttempts,
        PasswordStatusExpired,
        PasswordStatusErrorReusedTooSoon;

        static PasswordStatus fromValue(String value) {
            try {
                int code = Integer.parseInt(value.trim());
                return code > 0 && code < values().length ? values()[code] : Unknown;
            } catch (NumberFormatException e) {
                return Unknown;
            }
        }
    }

    private PasswordStatus status = PasswordStatus.Unknown;
    private int minLength;
    private int maxLength;

    public PasswordStatus getStatus() {
        return status;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (ResponseParser.getTagName(parser)) {
                    case "Status": status = PasswordStatus.fromValue(parser.nextText()); break;
                    case "MinLength": minLength = Integer.parseInt(parser.nextText().trim()); break;
                    case "MaxLength": maxLength = Integer.parseInt(parser.nextText().trim()); break;
                }
            }
            eventType = parser.next();
        }
    }
}
