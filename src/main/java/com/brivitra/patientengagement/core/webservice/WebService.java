package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request to the organisation's server, sent with OkHttp on a background thread; the result or
 * the failure is handed to the listeners on the main thread.
 */
public class WebService<T> implements IWebService<T> {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final boolean mIsPreLogin;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, Object> mParameters = new LinkedHashMap<>();
    private String mUrl;
    private String mUserAgent;
    private IWebRequestProcessor mRequestProcessor;
    private IWebResponseProcessor<T> mResponseProcessor;
    private OnWebServiceCompleteListener<T> mCompleteListener;
    private OnWebServiceErrorListener mErrorListener;
    private List<PEOrganizationInfo> mFailedOrganizations;
    private boolean mHasRefreshableOrganizationLink;
    private int mTimeoutMillis;

    /**
     * @param isPreLogin Whether the request is made outside a signed-in session.
     */
    public WebService(boolean isPreLogin) {
        mIsPreLogin = isPreLogin;
    }

    public WebService() {
        this(false);
    }

    public boolean isPreLogin() {
        return mIsPreLogin;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public void setAuthorization(String authorization) {
        addHeader("Authorization", authorization);
    }

    @Override
    public void addHeader(String name, String value) {
        if (value != null) {
            mHeaders.put(name, value);
        }
    }

    @Override
    public WebService<T> addParameter(String name, Object value) {
        mParameters.put(name, value);
        return this;
    }

    public IWebRequestProcessor getRequestProcessor() {
        return mRequestProcessor;
    }

    @Override
    public void setRequestProcessor(IWebRequestProcessor requestProcessor) {
        mRequestProcessor = requestProcessor;
    }

    public IWebResponseProcessor<T> getResponseProcessor() {
        return mResponseProcessor;
    }

    @Override
    public void setResponseProcessor(IWebResponseProcessor<T> responseProcessor) {
        mResponseProcessor = responseProcessor;
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        mCompleteListener = listener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        mErrorListener = listener;
        return this;
    }

    @Override
    public IWebService<T> setTimeout(int timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
        return this;
    }

    /**
     * A request of this class is always sent from a background thread when it is run.
     */
    @Override
    public void setIsThreaded(boolean isThreaded) {
    }

    @Override
    public void run() {
        sExecutor.execute(() -> {
            try {
                T result = execute();
                sMainHandler.post(() -> {
                    if (mCompleteListener != null) {
                        mCompleteListener.onWebServiceComplete(result);
                    }
                });
            } catch (WebServiceFailedException e) {
                sMainHandler.post(() -> {
                    if (mErrorListener != null) {
                        mErrorListener.onWebServiceError(e);
                    }
                });
            }
        });
    }

    /**
     * Sends the request on the calling thread and reads the answer.
     */
    public T execute() throws WebServiceFailedException {
        if (mUrl == null || mRequestProcessor == null) {
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "Request is not set up");
        }
        Request.Builder builder = new Request.Builder().url(mRequestProcessor.getUrl(mUrl, mParameters));
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (mUserAgent != null) {
            builder.header("User-Agent", mUserAgent);
        }
        if (mResponseProcessor != null && mResponseProcessor.getMimeType() != null) {
            builder.header("Accept", mResponseProcessor.getMimeType());
        }
        byte[] body = mRequestProcessor.getBody(mParameters);
        RequestBody requestBody = null;
        if (body != null) {
            String mimeType = mRequestProcessor.getMimeType();
            requestBody = RequestBody.create(body, mimeType != null ? MediaType.parse(mimeType) : null);
        }
        builder.method(mRequestProcessor.getMethod(), requestBody);

        OkHttpClient client = OkHttpClientSingleton.getClient();
        if (mTimeoutMillis > 0) {
            client = client.newBuilder().callTimeout(mTimeoutMillis, TimeUnit.MILLISECONDS).build();
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (response.code() == 429) {
                throw new WebServiceFailedException(WebServiceExceptionType.TooManyRequestsError, response.message(), response.code());
            }
            if (!response.isSuccessful()) {
                throw new WebServiceFailedException(WebServiceExceptionType.WebServerError, response.message(), response.code());
            }
            mFailedOrganizations = new ArrayList<>();
            mHasRefreshableOrganizationLink = "true".equalsIgnoreCase(response.header("X-Epic-RefreshableOrganizationLink"));
            String failedOrganizations = response.header("X-Epic-FailedOrganizations");
            if (failedOrganizations != null) {
                for (String organizationId : failedOrganizations.split(",")) {
                    if (!organizationId.trim().isEmpty()) {
                        mFailedOrganizations.add(new PEOrganizationInfo(organizationId.trim(), null, null, 0, true));
                    }
                }
            }
            ResponseBody responseBody = response.body();
            if (mResponseProcessor == null || responseBody == null) {
                return null;
            }
            try (InputStream inputStream = responseBody.byteStream()) {
                return mResponseProcessor.getResponse(inputStream, response.headers().toMultimap());
            }
        } catch (UnknownHostException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.NoNetworkConnectionError, e);
        } catch (IOException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, e);
        }
    }

    /**
     * @return The organisations that the server could not reach for the last answer, as its
     * X-Epic-FailedOrganizations header names them; null before an answer.
     */
    public List<PEOrganizationInfo> getFailedOrganizations() {
        return mFailedOrganizations;
    }

    /**
     * @return Whether the last answer said that a linked organisation's data can be refreshed, as
     * its X-Epic-RefreshableOrganizationLink header tells.
     */
    public boolean hasRefreshableOrganizationLink() {
        return mHasRefreshableOrganizationLink;
    }

    /**
     * Signs the request as the context's user of its organisation and sends its body in the format.
     */
    public static void setUp(IWebService<?> webService, UserContext userContext, RequestFormat requestFormat) {
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
        webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
        webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(requestFormat));
    }

    /**
     * A JSON request to the organisation's Interconnect services at the version suffix and the
     * pattern's path, its {PatientIndex} filled in, signed with the user's MyChart token. The URL is
     * the encounter's, when the context has one, then the patient's, then the user's, falling back to
     * the global one.
     */
    public static <T> WebService<T> createInterconnect(PatientContext context, String suffix, String pattern, Class<T> responseClass) {
        WebService<T> service = new WebService<>(false);
        String interconnectUrl = null;
        if (context instanceof EncounterContext && ((EncounterContext) context).getEncounter() != null) {
            interconnectUrl = ((EncounterContext) context).getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getPatient() != null) {
            interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getUser() != null) {
            interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
            interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }

        Uri.Builder uri = new Uri.Builder();
        uri.encodedPath(interconnectUrl + suffix);
        if (context.getPatient() instanceof IPEPatientIndex) {
            pattern = pattern.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
        }
        uri.appendEncodedPath(pattern);
        service.setUrl(uri.build().toString());
        setUp(service, context, RequestFormat.JSON);
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return service;
    }
}
