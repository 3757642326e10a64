/*
 * Builds configured but unsent web-service requests for the two-factor steps: fetching info,
 * updating opt-in status, verifying contact details, sending a code and validating it, plus
 * older-endpoint variants for sending and validating. A single lazily created implementation is
 * handed out through a static accessor. Every factory method follows the same recipe. It picks a
 * base URL, appends a fixed suffix and an endpoint path, and attaches the user agent, token
 * authorization and three identity headers. It then selects JSON request and response processors
 * for the expected result type and adds that step's own parameters. Nothing is sent here; the
 * caller runs the returned service.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.model.DeviceInfo;
import com.brivitra.patientengagement.authentication.model.OptInResponse;
import com.brivitra.patientengagement.authentication.model.SendCodeResponse;
import com.brivitra.patientengagement.authentication.model.TwoFactorInfo;
import com.brivitra.patientengagement.authentication.model.ValidateCodeResponse;
import com.brivitra.patientengagement.authentication.model.VerificationResult;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class AuthWebServiceProvider {

    /**
     * Stays null until the first getInstance call, then holds the one implementation reused for
     * the rest of the process.
     */
    private static TwoFactorWebServices instance;

    /**
     * Creates the implementation on first use and returns that same object on later calls, so all
     * callers share one factory.
     */
    public static TwoFactorWebServices getInstance() {
        if (instance == null) {
            instance = new DefaultTwoFactorWebServices();
        }
        return instance;
    }

    /**
     * Holds no fields, so the shared instance carries no per-request data; each method builds and
     * returns a brand-new WebService.
     */
    private static class DefaultTwoFactorWebServices implements TwoFactorWebServices {

        @Override
        public IWebService<OptInResponse> createUpdateOptInStatusService(UserContext userContext) {
            // A fresh service per call, fully configured before it is returned; the caller owns it
            // from then on.
            IWebService<OptInResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            // contextBaseUrl starts null, so this branch runs whenever a context with a user is
            // given and reads that user's Interconnect URL first.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // A null, empty or whitespace-only user URL falls back to the app-wide Interconnect
            // URL from UrlProvider. For example, a user URL of three spaces yields the global one,
            // while any non-blank user URL wins.
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            // The whole base URL plus a fixed suffix is set as an already-encoded path, so its
            // characters are not escaped again. The builder then inserts a slash before the
            // endpoint path when the path does not already end in one.
            uriBuilder.encodedPath(baseUrl + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/UpdateOptInStatus");
            // No scheme or authority is set on the builder, so the built string is just that
            // encoded path: base, suffix, slash and endpoint path.
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The URL lookup above tolerates a null context or user, but this line and the headers
            // below dereference userContext, its user and its organization directly, so all three
            // must be non-null.
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            // These locale, device ID and website name headers are set identically by every
            // builder in this class, next to the user agent and token.
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is given the expected result class and the user context, so
            // the reply is read as an OptInResponse.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, OptInResponse.class, userContext));
            // Opt-in adds no parameters of its own; only the headers identify who is opting in.
            return webService;
        }

        @Override
        public IWebService<VerificationResult> createVerifyContactInfoService(UserContext userContext, String recipient, String destination, String identityVerification, boolean isRecoveringAccount) {
            IWebService<VerificationResult> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            // Same base URL, suffix, headers and processors as the opt-in builder; only the
            // endpoint path, result type and parameters differ.
            uriBuilder.encodedPath(baseUrl + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/VerifyContactInfo");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VerificationResult.class, userContext));
            webService.addParameter("Email", recipient);
            webService.addParameter("Phone", destination);
            webService.addParameter("Password", identityVerification);
            // The flag passed as isRecoveringAccount goes out under the field IsForEnrollment
            // here.
            webService.addParameter("IsForEnrollment", isRecoveringAccount);
            return webService;
        }

        /**
         * The current send-code builder passes its deviceID argument under AppID and sends no
         * DeviceID field. The legacy builder sends separate AppID and DeviceID values.
         */
        @Override
        public IWebService<SendCodeResponse> createSendCodeService(UserContext userContext, String destination, String deviceID, boolean isResend) {
            IWebService<SendCodeResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            uriBuilder.encodedPath(baseUrl + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/SendCode");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SendCodeResponse.class, userContext));
            webService.addParameter("Destination", destination);
            webService.addParameter("AppID", deviceID);
            // isResend is passed through unchanged as ResendCode, the same field the legacy
            // builder fills from shouldNotifyOnResend.
            webService.addParameter("ResendCode", isResend);
            return webService;
        }

        /**
         * Older validate endpoint, built from a different suffix and a lower-case auth/twofactor
         * path. It sends the same code, trust-device and device parameters as
         * createValidateCodeService, minus the reauthentication flag.
         */
        @Override
        public IWebService<ValidateCodeResponse> createValidateCodeLegacyService(UserContext userContext, String authenticationCode, boolean rememberDevice, DeviceInfo deviceInfo) {
            IWebService<ValidateCodeResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            // This suffix differs from the one in the non-legacy builders, so editing one suffix
            // never moves the other set of endpoints.
            uriBuilder.encodedPath(baseUrl + "_2015");
            uriBuilder.appendEncodedPath("auth/twofactor/validatecode");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ValidateCodeResponse.class, userContext));
            webService.addParameter("Code", authenticationCode);
            webService.addParameter("TrustThisDevice", rememberDevice);
            // deviceInfo is added as a single object value under Device; this method does not
            // split it into separate fields.
            webService.addParameter("Device", deviceInfo);
            return webService;
        }

        @Override
        public IWebService<ValidateCodeResponse> createValidateCodeService(UserContext userContext, String authenticationCode, boolean rememberDevice, DeviceInfo deviceInfo, boolean isRecoveringAccount) {
            IWebService<ValidateCodeResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            uriBuilder.encodedPath(baseUrl + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/ValidateCode");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ValidateCodeResponse.class, userContext));
            // The code string is added exactly as given; no trimming or length check happens
            // before it is placed in the request.
            webService.addParameter("Code", authenticationCode);
            webService.addParameter("TrustThisDevice", rememberDevice);
            webService.addParameter("Device", deviceInfo);
            // Shares the name isRecoveringAccount with the contact-verification builder, but here
            // it is sent as IsForReauthentication rather than IsForEnrollment.
            webService.addParameter("IsForReauthentication", isRecoveringAccount);
            return webService;
        }

        /**
         * The only builder besides opt-in with a single non-context argument; the reply is bound
         * to TwoFactorInfo.
         */
        @Override
        public IWebService<TwoFactorInfo> createGetInfoService(UserContext userContext, boolean reloadDuringWorkflow) {
            IWebService<TwoFactorInfo> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            uriBuilder.encodedPath(baseUrl + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/GetInfo");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorInfo.class, userContext));
            webService.addParameter("ReloadDuringWorkflow", reloadDuringWorkflow);
            return webService;
        }

        /**
         * Legacy send-code uses the older suffix and the auth/twofactor/sendcode path. Unlike the
         * current builder, it sends appID and deviceID as two separate fields, AppID and DeviceID.
         */
        @Override
        public IWebService<SendCodeResponse> createSendCodeLegacyService(UserContext userContext, String emailOrPhoneNumber, String appID, String deviceID, boolean shouldNotifyOnResend) {
            IWebService<SendCodeResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String contextBaseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(contextBaseUrl)) {
                if (userContext.getUser() != null) {
                    contextBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(contextBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : contextBaseUrl;
            uriBuilder.encodedPath(baseUrl + "_2015");
            uriBuilder.appendEncodedPath("auth/twofactor/sendcode");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SendCodeResponse.class, userContext));
            webService.addParameter("Destination", emailOrPhoneNumber);
            webService.addParameter("AppID", appID);
            webService.addParameter("DeviceID", deviceID);
            // Fills the same ResendCode field that createSendCodeService fills from isResend.
            webService.addParameter("ResendCode", shouldNotifyOnResend);
            return webService;
        }

    }

}
