package epic.mychart.android.library.sharedmodel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * Where a list loaded page by page stands for one organisation: the token of its next page and
 * whether it has more.
 */
public class IncrementalLoadingTracker implements IXmlParsable {
    private String organizationId;
    private String pageToken;
    private boolean hasMore;

    public String getOrganizationId() {
        return organizationId;
    }

    public String getPageToken() {
        return pageToken;
    }

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void parse(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinueParsing(parser, eventType, endNode)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("OrganizationID")) {
                    organizationId = parser.nextText();
                } else if (tag.equalsIgnoreCase("PageToken")) {
                    pageToken = parser.nextText();
                } else if (tag.equalsIgnoreCase("HasMore")) {
                    hasMore = Boolean.parseBoolean(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
