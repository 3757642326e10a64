/*
 * Builds a slots query for the date held by its SlotsCallback and sends it to the scheduling/slots
 * service. buildRequestXml writes the reason-for-visit index, that date, the teams flag and every
 * provider with its departments. load sends that XML through a ServiceRequest whose
 * SlotsLoadCallback stores the parsed slots back into this request's callback. Because
 * SlotsLoadCallback reads the callback field when the reply arrives, calling setCallback during a
 * load changes which callback receives the slots.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.SlotsListener;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SlotsRequest {
    private final long reasonForVisitIndex;
    /**
     * Maps provider IDs to department IDs. The map and each of its lists must be non-null, since
     * buildRequestXml walks both without checks.
     */
    private final HashMap<String, ArrayList<String>> providerDepartments;
    private final boolean useTeams;
    SlotsCallback callback;
    /**
     * Set by load and used by cancel. Each load replaces it, so cancel reaches only the latest
     * request.
     */
    private ServiceRequest<String> loader;

    public SlotsRequest(long reasonForVisitIndex,
                        SlotsCallback callback,
                        boolean useTeams,
                        HashMap<String, ArrayList<String>> providerDepartments) {
        this.reasonForVisitIndex = reasonForVisitIndex;
        this.useTeams = useTeams;
        this.providerDepartments = providerDepartments;
        this.callback = callback;
    }

    private String buildRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResponseParser.openRequest("SlotsRequest", ServiceRequest.ServiceType.MyChart_2011_Service));
        sb.append(ResponseParser.createElement("ReasonForVisitIndex", Long.toString(reasonForVisitIndex)));
        // Start and end both come from callback.getDate(), which limits the query to a single day.
        sb.append(ResponseParser.createElement("StartDate", DateFormatter.formatDate(null,
                callback.getDate(),
                DateFormatter.DateFormatStyle.SERVER_DATE)));
        sb.append(ResponseParser.createElement("EndDate", DateFormatter.formatDate(null,
                callback.getDate(),
                DateFormatter.DateFormatStyle.SERVER_DATE)));
        sb.append(ResponseParser.createElement("UseTeams", useTeams ? "true" : "false"));
        // Now have to make the provider departments list.
        sb.append(ResponseParser.openTag("ProviderDepartments"));
        // HashMap order is unspecified, so providers may appear in any order. For example,
        // {P1=[D1, D2]} gives one SlotRequestProvider with ProviderID P1 and two SlotDepartment
        // elements with IDs D1 and D2.
        for (String providerId : providerDepartments.keySet()) {
            // Each provider entry contains a ProviderID element, followed by its Departments.
            sb.append(ResponseParser.openTag("SlotRequestProvider"));
            sb.append(ResponseParser.createElement("ProviderID", providerId));
            sb.append(ResponseParser.openTag("Departments"));
            // Now need the department list under the provider ID.
            ArrayList<String> departments = providerDepartments.get(providerId);
            for (String departmentId : departments) {
                // Each has to be wrapped in a department tag.
                sb.append(ResponseParser.openTag("SlotDepartment"));
                sb.append(ResponseParser.createElement("ID", departmentId));
                sb.append(ResponseParser.createElement("Name", ""));
                sb.append(ResponseParser.closeTag("SlotDepartment"));
            }

            sb.append(ResponseParser.closeTag("Departments"));
            sb.append(ResponseParser.closeTag("SlotRequestProvider"));
        }

        sb.append(ResponseParser.closeTag("ProviderDepartments"));

        sb.append(ResponseParser.closeTag("SlotsRequest"));

        return sb.toString();
    }

    public SlotsCallback getCallback() {
        return callback;
    }

    public void setCallback(SlotsCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads the actual slots.
     * @param activity The activity which accesses this method, for error dialog purposes.
     * @param slotsListener The class to receive the slots.
     */
    public void load(MyChartActivity activity, SlotsListener slotsListener) {
        loader = new ServiceRequest<>(new SlotsLoadCallback(this, slotsListener, activity));
        loader.setShowProgress(false);
        loader.setServiceType(ServiceRequest.ServiceType.MyChart_2011_Service);
        // The XML is built at send time, so it uses whatever date the callback holds when load is
        // called.
        loader.sendRequest("scheduling/slots", buildRequestXml(), SessionUtil.getServiceUser());
    }

    /**
     * Cancels a running load of slots.
     */
    public void cancel() {
        // Nothing happens before the first load, while loader is null. The status is reset only
        // when cancel(false) returns true and a callback is set.
        if (loader != null && loader.cancel(false)) {
            if (callback != null) {
                callback.setStatus(SlotsCallback.Status.Unknown);
            }
        }
    }
}
