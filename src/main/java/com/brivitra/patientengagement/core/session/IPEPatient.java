package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A patient whose record the signed-in user can see.
 */
public interface IPEPatient extends IPEPerson {

    String getWebServiceUrl(UrlType urlType);

    boolean hasSecurityPoint(String securityPoint);
}
