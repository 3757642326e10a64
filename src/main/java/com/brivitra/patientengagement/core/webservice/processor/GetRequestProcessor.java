package com.brivitra.patientengagement.core.webservice.processor;

import android.net.Uri;

import java.util.Map;

/**
 * Sends the parameters in the query string of a GET.
 */
public class GetRequestProcessor implements IWebRequestProcessor {

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl(String url, Map<String, Object> parameters) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (parameter.getValue() != null) {
                builder.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
        }
        return builder.build().toString();
    }

    @Override
    public byte[] getBody(Map<String, Object> parameters) {
        return null;
    }

    @Override
    public String getMimeType() {
        return null;
    }
}
