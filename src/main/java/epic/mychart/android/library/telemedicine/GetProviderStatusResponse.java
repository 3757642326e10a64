package epic.mychart.android.library.telemedicine;

import epic.mychart.android.library.custominterfaces.IXmlParsable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The waiting-room answer for a video visit: whether its provider has joined.
 */
public class GetProviderStatusResponse implements IXmlParsable {

    private boolean providerJoined;

    public boolean hasProviderJoined() {
        return providerJoined;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(endTag))) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ProviderJoined")) {
                providerJoined = Boolean.parseBoolean(parser.nextText().trim());
            }
            eventType = parser.next();
        }
    }
}
