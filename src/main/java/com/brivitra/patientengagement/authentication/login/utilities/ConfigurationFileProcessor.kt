/*
 * Reads an organization's login configuration file (XML) from a response or from the cache.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import java.io.InputStream

class ConfigurationFileProcessor : IWebResponseProcessor<LoginConfigurationFile> {

    override fun setResponseType(type: Class<LoginConfigurationFile>) {}

    /**
     * The file's text is kept whole as the cache string; the stream is read as UTF-8.
     */
    override fun getResponse(inputStream: InputStream, responseHeaders: Map<String, List<String>>?): LoginConfigurationFile {
        return LoginConfigurationFile(inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
    }

    override fun getMimeType(): String = "text/xml"
}
