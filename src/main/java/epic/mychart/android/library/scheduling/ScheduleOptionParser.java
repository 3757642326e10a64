/*
 * Reads one schedule option from server XML into plain fields and exposes its ID, allowed date
 * range and schedulable flag. parse walks pull-parser events until ResponseParser.continueParsing
 * stops at the tag named by prevTag, and sends each known child element's text to its setter. A
 * tag that appears twice keeps the later value. The string fields start as empty strings and the
 * dates as null, so a missing tag leaves those defaults in place.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A schedule option as provided by the server.
 */
public class ScheduleOptionParser implements XmlParsable {
    private String id = "";
    private String name = "";
    private String externalId = "";
    /**
     * False unless a CanSchedule tag parses as true.
     */
    private boolean canSchedule;
    private boolean advanced;
    private String myChartInstructions = "";
    private String preVisitForm = "";
    private String preVisitLqf = "";
    /**
     * Both allowed dates stay null until their tags are read.
     */
    private Date allowedStartDate;
    private Date allowedEndDate;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAllowedEndDate(String val) {
        // The text is read in the server date style, the same conversion the start date uses.
        this.allowedEndDate = DateFormatter.parseDate(val,
                DateFormatter.DateFormatStyle.SERVER_DATE);
    }

    public void setAllowedStartDate(String val) {
        this.allowedStartDate = DateFormatter.parseDate(val,
                DateFormatter.DateFormatStyle.SERVER_DATE);
    }

    public void setCanSchedule(String canSchedule) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so text such as
        // "1", "yes" or null all give false.
        this.canSchedule = Boolean.parseBoolean(canSchedule);
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setAdvanced(String isAdvanced) {
        // Same rule as CanSchedule: only a case-insensitive "true" sets the flag.
        this.advanced = Boolean.parseBoolean(isAdvanced);
    }

    public void setMyChartInstructions(String instructions) {
        this.myChartInstructions = instructions;
    }

    public void setPreVisitForm(String val) {
        this.preVisitForm = val;
    }

    public void setPreVisitLqf(String val) {
        this.preVisitLqf = val;
    }

    @Override
    public void parse(XmlPullParser parser, String prevTag) throws XmlPullParserException, IOException {
        // Expects the parser on this element's opening tag; next() steps into its children before
        // the loop checks for the end.
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, prevTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);

                if (tag.equals("ID")) {
                    // nextText() leaves the parser on the element's end tag, so the next() at the
                    // bottom of the loop moves on to the following sibling.
                    setId(parser.nextText());
                } else if (tag.equals("Name")) {
                    setName(parser.nextText());
                } else if (tag.equals("AllowedEndDate")) {
                    setAllowedEndDate(parser.nextText());
                } else if (tag.equals("AllowedStartDate")) {
                    setAllowedStartDate(parser.nextText());
                } else if (tag.equals("CanSchedule")) {
                    setCanSchedule(parser.nextText());
                } else if (tag.equals("ExternalID")) {
                    setExternalId(parser.nextText());
                } else if (tag.equals("IsAdvanced")) {
                    setAdvanced(parser.nextText());
                } else if (tag.equals("MyChartInstructions")) {
                    setMyChartInstructions(parser.nextText());
                } else if (tag.equals("PreVisitForm")) {
                    setPreVisitForm(parser.nextText());
                } else if (tag.equals("PreVisitLQF")) {
                    setPreVisitLqf(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Gets the ID of this Schedule Option.
     * @return The ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the farthest date this Schedule Option can schedule.
     * @return The farthest date.
     */
    public Date getAllowedEndDate() {
        // Null when no AllowedEndDate tag was read.
        return allowedEndDate;
    }

    /**
     * Gets the earliest date this Schedule Option can schedule.
     * @return The earliest date.
     */
    public Date getAllowedStartDate() {
        return allowedStartDate;
    }

    /**
     * Gets whether this Schedule Option can be scheduled.
     * @return True if this Schedule Option can be scheduled.
     */
    public boolean getCanSchedule() {
        return canSchedule;
    }
}
