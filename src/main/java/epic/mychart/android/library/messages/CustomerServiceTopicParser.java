/*
 * Collects customer service topics from an XML response. It walks the parser's events until the
 * given element ends. On each opening topiclist tag, it replaces the stored topics with the
 * TopicOption items parsed from that list.
 */
package epic.mychart.android.library.messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * Parses out a set of customer service topics
 */
public class CustomerServiceTopicParser implements XmlParsable {
    private final ArrayList<CustomerServiceTopic> topics = new ArrayList();

    @Override
    public void parse(XmlPullParser configParser, String elementTitle) throws XmlPullParserException, IOException {
        for (int event = configParser.next(); ResponseParser.isInElement(configParser, event, elementTitle); event = configParser.next()) {
            // Event 2 is XmlPullParser.START_TAG, and the tag is lowercased first, so TopicList
            // also matches.
            if (event == 2 && ResponseParser.getTagName(configParser).toLowerCase(Locale.US).equals("topiclist")) {
                // Clearing first makes a later topiclist replace an earlier one rather than add to
                // it.
                this.topics.clear();
                this.topics.addAll(ResponseParser.parseList(configParser, "TopicOption", "topiclist", CustomerServiceTopic.class).getItems());
            }
        }

    }

    public ArrayList<CustomerServiceTopic> getTopics() {
        return this.topics;
    }
}
