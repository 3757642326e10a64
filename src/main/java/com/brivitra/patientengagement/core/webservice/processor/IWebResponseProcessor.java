package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads a response body into the result of a request.
 */
public interface IWebResponseProcessor<T> {

    void setResponseType(Class<T> type);

    T getResponse(InputStream inputStream, Map<String, List<String>> responseHeaders) throws WebServiceFailedException;

    /**
     * @return The type the response is expected in, sent as Accept.
     */
    String getMimeType();
}
