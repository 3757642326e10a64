/*
 * Reads the whole response body into a byte array after passing the header fields to the shared
 * MyChart header handling; a null stream yields null.
 */
package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import java.io.InputStream

class DataResponseProcessor<T>(context: UserContext): MyChartResponseProcessor<T>(context) {

    @Suppress("UNCHECKED_CAST")
    override fun getResponse(inputStream: InputStream?, headerFields: Map<String, List<String>>): T? {
        handleMyChartHeaders(headerFields)

        return inputStream?.readBytes() as? T
    }
}
