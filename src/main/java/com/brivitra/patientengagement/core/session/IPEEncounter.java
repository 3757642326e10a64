package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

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
}
