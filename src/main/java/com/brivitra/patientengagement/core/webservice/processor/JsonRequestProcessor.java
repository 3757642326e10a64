package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonIOException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends the parameters as one JSON object in a POST body.
 */
public class JsonRequestProcessor implements IWebRequestProcessor {

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl(String url, Map<String, Object> parameters) {
        return url;
    }

    @Override
    public byte[] getBody(Map<String, Object> parameters) throws WebServiceFailedException {
        try {
            return GsonUtil.getGson().toJson(parameters).getBytes(StandardCharsets.UTF_8);
        } catch (JsonIOException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, e);
        }
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }
}
