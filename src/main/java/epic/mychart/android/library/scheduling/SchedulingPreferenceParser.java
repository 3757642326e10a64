/*
 * Reads a scheduling-preferences reply from server XML: three verification flags, a numeric logic
 * value, an error block and a nested visit type. Each is chosen by tag name in the same pull loop
 * the other scheduling parsers use.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Scheduling preferences returned from the server.
 */
public class SchedulingPreferenceParser implements XmlParsable {
    /**
     * Both nested objects are created once and filled in place, so getVisitType returns a non-null
     * option even when no VisitType tag was present.
     */
    private final Category error = new Category();
    private final ScheduleOptionParser visitType = new ScheduleOptionParser();
    private boolean verifyDemographics;
    private boolean verifyInsurance;
    private boolean verifyRel;
    private long schedulingPreferenceLogic;

    public void setVerifyDemographics(String val){
        verifyDemographics = Boolean.parseBoolean(val);
    }

    public void setVerifyInsurance(String val) {
        verifyInsurance = Boolean.parseBoolean(val);
    }

    public void setVerifyRel(String val){
        verifyRel = Boolean.parseBoolean(val);
    }

    public void setSchedulingPreferenceLogic(String val){
        try {
            // Text that is not a whole number within long range, or null, stores -1 instead of
            // throwing; "3" gives 3, "abc" gives -1.
            schedulingPreferenceLogic = Long.parseLong(val);
        } catch (Exception ex){
            schedulingPreferenceLogic = -1;
        }
    }

    @Override
    public void parse(XmlPullParser parser, String prevTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, prevTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);

                if (tag.equals("Error")) {
                    // Nested elements are handed to their own parse methods, with the nested tag
                    // name as prevTag, in the same way this method receives its own.
                    error.parse(parser, "Error");
                } else if (tag.equals("SchedulingPreferenceLogic")) {
                    setSchedulingPreferenceLogic(parser.nextText());
                } else if (tag.equals("VerifyDemographics")) {
                    setVerifyDemographics(parser.nextText());
                } else if (tag.equals("VerifyInsurance")){
                    setVerifyInsurance(parser.nextText());
                } else if (tag.equals("VerifyREL")){
                    setVerifyRel(parser.nextText());
                } else if (tag.equals("VisitType")) {
                    visitType.parse(parser, "VisitType");
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Gets the VisitType.
     * @return The VisitType.
     */
    public ScheduleOptionParser getVisitType() {
        return visitType;
    }
}
