package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The server's answer to a request for medical advice recipients: the compose settings and a text
 * to start the message with.
 */
public class GetMedicalAdviceRecipientsResponse implements IXmlParsable {

    private final MessageComposeSettings composeSettings = new MessageComposeSettings();
    private String messageText;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ComposeSettings")) {
                    composeSettings.parse(parser, "ComposeSettings");
                } else if (tag.equalsIgnoreCase("MessageText")) {
                    messageText = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public MessageComposeSettings getComposeSettings() {
        return composeSettings;
    }

    public String getMessageText() {
        return messageText;
    }
}
