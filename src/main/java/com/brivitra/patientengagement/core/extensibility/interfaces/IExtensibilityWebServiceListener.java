package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * Hears both outcomes of an extensible link request.
 */
public interface IExtensibilityWebServiceListener extends OnWebServiceCompleteListener<GetExtensibleLinkResponse>, OnWebServiceErrorListener {
}
