package com.brivitra.patientengagement.core.webservice.processor;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the processors for MyChart responses, which belong to the session of a user context.
 */
public abstract class MyChartResponseProcessor<T> implements IWebResponseProcessor<T> {

    @Nullable
    private final UserContext mContext;
    private Class<T> mType;
    private Map<String, List<String>> mResponseHeaders = Collections.emptyMap();

    protected MyChartResponseProcessor(@Nullable UserContext context) {
        mContext = context;
    }

    @Nullable
    public UserContext getContext() {
        return mContext;
    }

    @Override
    public void setResponseType(Class<T> type) {
        mType = type;
    }

    protected Class<T> getResponseType() {
        return mType;
    }

    /**
     * Keeps the headers of the MyChart response for the request's owner.
     */
    protected void handleMyChartHeaders(Map<String, List<String>> headers) {
        mResponseHeaders = headers != null ? headers : Collections.emptyMap();
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mResponseHeaders;
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }
}
