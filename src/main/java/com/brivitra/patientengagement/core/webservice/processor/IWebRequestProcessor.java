package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Map;

/**
 * Turns a request's parameters into what is sent: a body, or the query string of a GET.
 */
public interface IWebRequestProcessor {

    /**
     * @return The HTTP method, e.g. POST.
     */
    String getMethod();

    /**
     * @return The URL to request; a GET adds the parameters to it.
     */
    String getUrl(String url, Map<String, Object> parameters);

    /**
     * @return The body, or null for a request without one.
     */
    byte[] getBody(Map<String, Object> parameters) throws WebServiceFailedException;

    String getMimeType();
}
