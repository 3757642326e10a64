package com.brivitra.patientengagement.core.utilities.documents

import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.processor.DataResponseProcessor

/**
 * Fetches the bytes of a blob resource by the ticket a document request handed out.
 */
class GeneratedBlobResourceWebServiceAPI private constructor() {

    fun getBlobResource(patientContext: PatientContext?, ticket: String, orgID: String?): IWebService<ByteArray> {
        val service = patientWebService<ByteArray>(patientContext, "GetBlobResource")
        if (patientContext != null) {
            service.setResponseProcessor(DataResponseProcessor(patientContext))
        }
        service.addParameter("Ticket", ticket)
        service.addParameter("OrganizationID", orgID)
        return service
    }

    companion object {
        private val api = GeneratedBlobResourceWebServiceAPI()

        @JvmStatic
        fun getApi(): GeneratedBlobResourceWebServiceAPI = api
    }
}
