package com.brivitra.patientengagement.core.utilities.documents

import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.documents.models.GeneratedDocumentResponse
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

/**
 * Requests a document generated for the patient, by its DCS id.
 */
class GeneratedAttachmentWebServiceAPI private constructor() {

    /**
     * @param orgID the organisation the document comes from when it is external
     * @param includeData whether small documents come back inline rather than as a blob ticket
     * @param asPdf whether the document is rendered as a PDF
     */
    fun requestDocument(
        patientContext: PatientContext?,
        dcsID: String?,
        orgID: String?,
        isExternal: Boolean,
        includeData: Boolean,
        asPdf: Boolean,
    ): IWebService<GeneratedDocumentResponse> {
        val service = patientWebService<GeneratedDocumentResponse>(patientContext, "GetGeneratedDocument")
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GeneratedDocumentResponse::class.java, patientContext))
        service.addParameter("DcsID", dcsID)
        service.addParameter("OrganizationID", orgID)
        service.addParameter("IsExternal", isExternal)
        service.addParameter("IncludeData", includeData)
        service.addParameter("AsPdf", asPdf)
        return service
    }

    companion object {
        private val api = GeneratedAttachmentWebServiceAPI()

        @JvmStatic
        fun getApi(): GeneratedAttachmentWebServiceAPI = api
    }
}
