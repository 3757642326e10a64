package epic.mychart.android.library.messages;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * One page of a message folder: its messages and, per organisation, where the next page starts.
 */
public class MessageListResponse implements IXmlParsable {
    private final List<Message> messages = new ArrayList<>();
    private final List<IncrementalLoadingTracker> pagingInfo = new ArrayList<>();
    private Boolean loadMoreForAllOrgs = Boolean.FALSE;

    public List<Message> getMessages() {
        return messages;
    }

    public List<IncrementalLoadingTracker> getPagingInfo() {
        return pagingInfo;
    }

    public Boolean getLoadMoreForAllOrgs() {
        return loadMoreForAllOrgs;
    }

    @Override
    public void parse(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinueParsing(parser, eventType, endNode)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Messages")) {
                    messages.addAll(ResponseParser.parseList(parser, "Message", "Messages", Message.class).getItems());
                } else if (tag.equalsIgnoreCase("PagingInfo")) {
                    pagingInfo.addAll(ResponseParser.parseList(parser, "IncrementalLoadingTracker", "PagingInfo",
                            IncrementalLoadingTracker.class).getItems());
                } else if (tag.equalsIgnoreCase("LoadMoreForAllOrgs")) {
                    loadMoreForAllOrgs = Boolean.valueOf(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
