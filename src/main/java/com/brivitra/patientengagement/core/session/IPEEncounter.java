package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.Collections;
import java.util.List;

/**
 * A hospital stay or visit of a patient.
 */
public interface IPEEncounter {

    String getIdentifier();

    /**
     * @return The identifier that is unique across organisations.
     */
    String getUniversalIdentifier();

    String getWebServiceUrl(UrlType urlType);

    /**
     * @return The patient's alerts that belong to this encounter.
     */
    default List<IPEEncounterAlert> getAlerts(IPEPatient patient) {
        return Collections.emptyList();
    }

    /**
     * @return The MyChart Now context id of the encounter, or null when it has none.
     */
    default String getNowContext() {
        return null;
    }
}
