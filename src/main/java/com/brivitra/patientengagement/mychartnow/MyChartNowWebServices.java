/*
 * Builds two requests: a current-context request returning WelcomeInfo and a badge-count request
 * returning BadgeCount. Each finds a base URL by falling back from the most specific session
 * object to the global URL provider, then appends a fixed suffix and a path holding the patient
 * index. It then sets the user agent, token authorization, locale, device and website headers,
 * JSON request and response processing, and the request parameters. getInstance creates the
 * default factory on first use and returns that same instance afterwards.
 */
package com.brivitra.patientengagement.mychartnow;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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
import com.brivitra.patientengagement.mychartnow.models.BadgeCount;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

public class MyChartNowWebServices
{
    private static class DefaultWebServiceFactory implements WebServiceFactory
    {
        @Override
        public IWebService<WelcomeInfo> createCurrentContextService(PatientContext context, boolean forPatientFacingAppReview)
        {
            IWebService<WelcomeInfo> service = new WebService<>(false);
            Uri.Builder uri = new Uri.Builder();
            // The base URL comes from the patient, then from the user when that is blank, then
            // from the global provider. A patient with no URL and a user with one uses the user's
            // URL.
            String interconnectUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getUser() != null)
                {
                    interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(interconnectUrl))
            {
                interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The fixed suffix is joined directly to the base with no separator, and the path
            // segments are appended after it.
            uri.encodedPath(interconnectUrl + "_2018");
            String pattern;
            // When the patient carries an index, it replaces the placeholder: index 42 gives
            // "42/Now/GetCurrentContext".
            if(context != null && context.getPatient() instanceof IPEPatientIndex)
                pattern = "{PatientIndex}/Now/GetCurrentContext".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "");
            else
                pattern = "{PatientIndex}/Now/GetCurrentContext";
            uri.appendEncodedPath(pattern);
            service.setUrl(uri.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is the user's token of the matching TokenType, prefixed by a
            // fixed scheme word and a space.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor parses the JSON body into WelcomeInfo and is given the
            // patient context.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WelcomeInfo.class, context));
            // forPatientFacingAppReview is sent as the IncludeNonOriginalFeatures parameter;
            // loadActivities always passes true.
            service.addParameter("IncludeNonOriginalFeatures", forPatientFacingAppReview);
            return service;
        }

        @Override
        public IWebService<BadgeCount> createBadgeCountService(String activityStr, EncounterContext context, String epicNowCSN, String uci)
        {
            IWebService<BadgeCount> service = new WebService<>(false);
            Uri.Builder uri = new Uri.Builder();
            // The lookup puts the encounter's URL first, ahead of the patient, the user and the
            // global provider.
            String interconnectUrl = null;
            if(context != null)
            {
                if (context.getEncounter() != null) {
                    interconnectUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getPatient() != null) {
                    interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getUser() != null)
                {
                    interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(interconnectUrl))
            {
                interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uri.encodedPath(interconnectUrl + "_2019");
            String pattern;
            if(context != null && context.getPatient() instanceof IPEPatientIndex)
                pattern = "{PatientIndex}/Now/GetBadgeCount".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "");
            else
                pattern = "{PatientIndex}/Now/GetBadgeCount";
            uri.appendEncodedPath(pattern);
            service.setUrl(uri.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BadgeCount.class, context));
            // The activity name and the encounter CSN and UCI values are passed as named
            // parameters as received.
            service.addParameter("Name", activityStr);
            service.addParameter("NowEncounterCSN", epicNowCSN);
            service.addParameter("NowEncounterUCI", uci);
            return service;
        }
    }

    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static WebServiceFactory instance;
    public static WebServiceFactory getInstance()
    {
        if(instance == null)
            instance = new DefaultWebServiceFactory();
        return instance;
    }
}
