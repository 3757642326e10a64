package epic.mychart.android.library.appointments.Models;

import android.util.Xml;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * What the cancel screen loads for a visit: the visits linked to it that can be canceled with it,
 * the cancel reasons, and whether a reason is required and a comment allowed.
 */
public class LinkedAppointments implements IXmlParsable {
    private ServerListResult<Appointment> linkedAppointments = new ServerListResult<>();
    private ServerListResult<CancelReason> cancelReasons = new ServerListResult<>();
    private boolean commentAllowed;
    private boolean reasonRequired;

    public ServerListResult<Appointment> getLinkedAppointments() {
        return linkedAppointments;
    }

    public ServerListResult<CancelReason> getCancelReasons() {
        return cancelReasons;
    }

    public boolean isCommentAllowed() {
        return commentAllowed;
    }

    public boolean isReasonRequired() {
        return reasonRequired;
    }

    /**
     * The body of the POST linkedAppointments request for the visit in its organization.
     */
    public static String buildRequestString(String apptId, OrganizationInfo organization) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startTag(null, "LinkedAppointmentsRequest");
        serializer.startTag(null, "AppointmentID").text(apptId == null ? "" : apptId).endTag(null, "AppointmentID");
        String orgId = organization == null ? null : organization.getOrganizationId();
        serializer.startTag(null, "OrganizationID").text(orgId == null ? "" : orgId).endTag(null, "OrganizationID");
        serializer.endTag(null, "LinkedAppointmentsRequest");
        serializer.endDocument();
        return writer.toString();
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(elementName))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Appointments")) {
                    linkedAppointments = ResponseParser.parseList(parser, "Appointment", "Appointments", Appointment.class);
                } else if (n.equalsIgnoreCase("CancelReasons")) {
                    cancelReasons = ResponseParser.parseList(parser, "CancelReason", "CancelReasons", CancelReason.class);
                } else if (n.equalsIgnoreCase("IsCommentAllowed")) {
                    commentAllowed = Boolean.parseBoolean(parser.nextText());
                } else if (n.equalsIgnoreCase("IsReasonRequired")) {
                    reasonRequired = Boolean.parseBoolean(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
