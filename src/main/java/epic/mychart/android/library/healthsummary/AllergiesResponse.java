/*
 * Reads an XML response into a list of Allergy items. parse advances the pull parser until
 * ResponseParser.shouldContinue stops at the end tag. Each start tag named allergies, matched
 * without regard to case, hands that element to ResponseParser.parseList. getAllergies returns the
 * field itself, not a copy.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an allergies response.
 *
 */
public class AllergiesResponse implements IXmlParsable
{
    //region Members
    private ArrayList<Allergy> allergies = new ArrayList<>();
    //endregion

    //region IXmlParsable Implementation
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if ((eventType == XmlPullParser.START_TAG) && ResponseParser.getTagName(parser).equalsIgnoreCase("allergies")) {
                // Clearing first means a later allergies element replaces the items from an
                // earlier one rather than adding to them.
                allergies.clear();
                allergies.addAll(ResponseParser.parseList(parser, "Allergy", "Allergies", Allergy.class).getItems());
            }

            eventType = parser.next();
        }
    }
    //endregion

    //region Getters
    public ArrayList<Allergy> getAllergies()
    {
        return allergies;
    }
    //endregion
}
