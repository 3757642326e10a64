package com.brivitra.patientengagement.core.webservice.processor;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Reads a MyChart JSON response into the response type.
 */
public class MyChartJsonResponseProcessor<T> extends MyChartResponseProcessor<T> {

    public MyChartJsonResponseProcessor(Class<T> type, @Nullable UserContext context) {
        super(context);
        setResponseType(type);
    }

    @Override
    public T getResponse(InputStream inputStream, Map<String, List<String>> responseHeaders) throws WebServiceFailedException {
        handleMyChartHeaders(responseHeaders);
        if (inputStream == null || getResponseType() == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            return GsonUtil.getGson().fromJson(reader, getResponseType());
        } catch (IOException | JsonParseException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e);
        }
    }
}
