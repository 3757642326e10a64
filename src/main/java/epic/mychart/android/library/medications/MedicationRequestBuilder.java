package epic.mychart.android.library.medications;

import java.util.List;

import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * The request for the refill options of the selected medications.
 */
class MedicationRequestBuilder {
    private final List<String> medicationIds;

    MedicationRequestBuilder(List<String> medicationIds) {
        this.medicationIds = medicationIds;
    }

    ServiceRequest.ServiceType getServiceType() {
        return ServiceRequest.ServiceType.MyChart_2018_Service;
    }

    String getPath() {
        return "medication/refilloptions";
    }

    String getBody() {
        StringBuilder body = new StringBuilder(ResponseParser.startTag("GetRefillOptionsRequest", getServiceType()));
        body.append(ResponseParser.openTag("MedicationIDs"));
        for (String id : medicationIds) {
            body.append(ResponseParser.element("string", id));
        }
        body.append(ResponseParser.closeTag("MedicationIDs"));
        body.append(ResponseParser.closeTag("GetRefillOptionsRequest"));
        return body.toString();
    }
}
