/*
 * Reads an XML response into a list of HealthIssue items. parse advances the pull parser until
 * ResponseParser.shouldContinue stops at the end tag. Each start tag named currenthealthissues,
 * matched without regard to case, has its CurrentHealthIssue children read by
 * ResponseParser.parseList. getCurrentHealthIssues returns the field itself.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Current Health Issues response.
 *
 */
public class CurrentHealthIssuesResponse implements IXmlParsable
{
    //region Members
    private ArrayList<HealthIssue> currentHealthIssues = new ArrayList<>();
    //endregion

    //region IXmlParsable Implementation
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if ((eventType == XmlPullParser.START_TAG) && ResponseParser.getTagName(parser).equalsIgnoreCase("currenthealthissues")) {
                // Clearing before adding means a repeated currenthealthissues element replaces the
                // earlier items instead of appending to them.
                currentHealthIssues.clear();
                currentHealthIssues.addAll(ResponseParser.parseList(parser, "CurrentHealthIssue", "CurrentHealthIssues", HealthIssue.class).getItems());
            }

            eventType = parser.next();
        }
    }
    //endregion

    //region Getters
    public ArrayList<HealthIssue> getCurrentHealthIssues()
    {
        return currentHealthIssues;
    }
    //endregion
}
