package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of the generated-document request: the document asked for.
 */
data class GeneratedDocumentResponse(
    @SerializedName("Attachment") val attachment: Attachment = Attachment(),
)
