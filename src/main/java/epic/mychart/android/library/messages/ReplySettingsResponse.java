package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The server's settings for a reply: its attachment settings and a text to start the reply with.
 */
public class ReplySettingsResponse implements IXmlParsable {

    private final AttachmentSettings attachmentSettings = new AttachmentSettings();
    private String replyText;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("AttachmentSettings")) {
                    attachmentSettings.parse(parser, "AttachmentSettings");
                } else if (tag.equalsIgnoreCase("ReplyText")) {
                    replyText = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public AttachmentSettings getAttachmentSettings() {
        return attachmentSettings;
    }

    public String getReplyText() {
        return replyText;
    }
}
