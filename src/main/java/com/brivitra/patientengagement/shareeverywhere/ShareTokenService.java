/*
 * Starts a token request for a patient and accessor, returning a web service that yields a
 * ShareToken.
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ShareTokenService {

    IWebService<ShareToken> requestShareToken(PatientContext patientContext, String accessorName);
}
