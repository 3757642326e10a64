package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One person or pool a medical advice question can go to, read from a WPMessageRecipient element.
 */
public class MessageRecipient implements IXmlParsable {

    private String id;
    private String name;
    private String displayName;
    private String contextId;

    public MessageRecipient() {
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ID")) {
                    id = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("DisplayName")) {
                    displayName = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Ties the recipient to the context the question is asked about.
     */
    public void applyContext(ComposeActivity.RecipientContext context) {
        contextId = context.getId();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContextId() {
        return contextId;
    }

    @Override
    public String toString() {
        return MessageUtils.getDisplayName(this);
    }
}
