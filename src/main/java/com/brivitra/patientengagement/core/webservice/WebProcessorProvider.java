package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * Hands out the request and response processors for the formats of the web services.
 */
public final class WebProcessorProvider {

    private WebProcessorProvider() {
    }

    public static IWebRequestProcessor getRequestProcessor(RequestFormat format) {
        switch (format) {
            case Get:
                return new GetRequestProcessor();
            case JSON:
            default:
                return new JsonRequestProcessor();
        }
    }

    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> type) {
        return getResponseProcessor(format, type, null);
    }

    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> type, UserContext context) {
        switch (format) {
            case JSON:
            default:
                return new MyChartJsonResponseProcessor<>(type, context);
        }
    }
}
