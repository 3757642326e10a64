/*
 * Reads the details of one appointment slot from server XML. These are scalar values such as the
 * date, time, length, copay and flags, plus two nested categories, two object lists and a list of
 * warning strings. parse sends each known child tag to a setter or a nested parser. Once the loop
 * ends, any list that never appeared is replaced with an empty one. Date and time are held as
 * separate Date objects, parsed with different server styles.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parser for the SlotsDetails object returned from the server.
 */
public class SlotDetailsParser implements XmlParsable {
    private final Category reasonForVisit = new Category();
    private final Category visitType = new Category();
    /**
     * Final and created here, so getWarnings never returns null.
     */
    private final ArrayList<String> warnings = new ArrayList<>();
    /**
     * Left null when the response has no ErrorCode tag.
     */
    private String errorCode;
    /**
     * Null until parse has finished; afterwards never null.
     */
    private ArrayList<AppointmentResource> resources;
    private ArrayList<DepartmentInstruction> departmentInstructions;
    private String schedulingInstructions;
    private String copayAmount;
    /**
     * Slot length; 0 when the tag is missing or not a whole number.
     */
    private int length;
    private boolean commentsRequired;
    private boolean remote;
    private Date date;
    private Date time;

    private void setCommentsRequired(String val){
        commentsRequired = Boolean.parseBoolean(val);
    }

    private void setCopayAmount(String val){
        copayAmount = val;
    }

    private void setDate(String val){
        date = DateFormatter.parseDate(val, DateFormatter.DateFormatStyle.SERVER_DATE);
    }

    private void setErrorCode(String val){
        errorCode = val;
    }

    private void setLength(String val){
        // Null or non-numeric text falls back to 0 rather than throwing; "30" gives 30, while
        // "30.5" gives 0.
        try {
            length = Integer.parseInt(val);
        } catch (Exception ex){
            length = 0;
        }
    }

    private void setRemote(String val){
        remote = Boolean.parseBoolean(val);
    }

    private void setSchedulingInstructions(String val){
        schedulingInstructions = val;
    }

    private void setTime(String val){
        // Time uses the server time style, whereas setDate uses the server date style, so the two
        // values come from separate tags and formats.
        time = DateFormatter.parseDate(val, DateFormatter.DateFormatStyle.SERVER_TIME);
    }

    @Override
    public void parse(XmlPullParser parser, String prevTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, prevTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);

                if (tag.equals("CommentsRequired")) {
                    setCommentsRequired(parser.nextText());
                } else if (tag.equals("CopayAmount")) {
                    setCopayAmount(parser.nextText());
                } else if (tag.equals("Date")) {
                    setDate(parser.nextText());
                } else if (tag.equals("DepartmentInstructions")) {
                    ServerListResult<DepartmentInstruction> result = ResponseParser.parseList(parser,
                            "DepartmentInstruction",
                            "DepartmentInstructions",
                            DepartmentInstruction.class);
                    // Only the list from the result is kept; a second DepartmentInstructions tag
                    // would replace the first list.
                    departmentInstructions = result.getList();
                } else if (tag.equals("ErrorCode")) {
                    setErrorCode(parser.nextText());
                } else if (tag.equals("IsRemote")) {
                    setRemote(parser.nextText());
                } else if (tag.equals("Length")) {
                    setLength(parser.nextText());
                } else if (tag.equals("ReasonForVisit")) {
                    reasonForVisit.parse(parser, "ReasonForVisit");
                } else if (tag.equals("Resources")) {
                    // The items inside Resources are tagged
                    // AppointmentResourceWithDepartmentDetails, not by the list's own name.
                    ServerListResult<AppointmentResource> result = ResponseParser.parseList(parser,
                            "AppointmentResourceWithDepartmentDetails",
                            "Resources",
                            AppointmentResource.class);
                    resources = result.getList();
                } else if (tag.equals("SchedulingInstructions")) {
                    setSchedulingInstructions(parser.nextText());
                } else if (tag.equals("Time")) {
                    setTime(parser.nextText());
                } else if (tag.equals("VisitType")) {
                    visitType.parse(parser, "VisitType");
                } else if (tag.equals("Warnings")) {
                    // Unlike the other branches, parseStringList also gets the current event type
                    // and is given the existing warnings list instead of returning a new one.
                    ResponseParser.parseStringList(parser, eventType, warnings, "Warnings");
                }
            }

            eventType = parser.next();
        }

        // Filling in empty lists here means callers need no null check after parse, even when the
        // server left these tags out.
        if (departmentInstructions == null) {
            departmentInstructions = new ArrayList<>();
        }

        if (resources == null) {
            resources = new ArrayList<>();
        }
    }

    /**
     * Get a string representing the error code.
     * @return The string.
     */
    public String getErrorCode(){
        return errorCode;
    }

    /**
     * Gets the reason for visit.
     * @return The reason for visit.
     */
    public Category getReasonForVisit() {
        return reasonForVisit;
    }

    /**
     * Gets a list of the resources which this slot can be scheduled with.
     * @return The resources.
     */
    public ArrayList<AppointmentResource> getResources() {
        // Returns the same list object the parser holds, so changes made by a caller show up in
        // later reads.
        return resources;
    }

    /**
     * Get a boolean representing if comments are required or not.
     * @return Whether comments are required or not.
     */
    public boolean isCommentsRequired(){
        return commentsRequired;
    }

    /**
     * Get the date for this slot.
     * @return The date.
     */
    public Date getDate(){
        return date;
    }

    /**
     * Get the time for this slot.
     * @return The time.
     */
    public Date getTime(){
        return time;
    }

    /**
     * Gets a collection of warnings for this slot.
     * @return the warnings.
     */
    public ArrayList<String> getWarnings(){
        // Also the live list, as with getResources.
        return warnings;
    }

    /**
     * Get a set of scheduling instructions for this slot.
     * @return The scheduling instructions.
     */
    public String getSchedulingInstructions(){
        return schedulingInstructions;
    }
}
