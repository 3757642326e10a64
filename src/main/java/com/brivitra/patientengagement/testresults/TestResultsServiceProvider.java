/*
 * Builds results web services through a single lazily created factory. Each build method resolves
 * a base URL through a fallback chain, adds a patient-index path, then sets the user agent,
 * authorization, locale, device and website headers from the context's user and organization. The
 * paged variants append "_2017" to the base URL, send JSON request parameters for paging and
 * cached data, and target "TestResults/List". The plain variant uses a GET processor against
 * "testList/". All three decode JSON responses into TestResultList.
 */
package com.brivitra.patientengagement.testresults;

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
import com.brivitra.patientengagement.testresults.models.ResultsPage;
import com.brivitra.patientengagement.testresults.models.TestResultList;

public class TestResultsServiceProvider {
    /**
     * Holds the factory after the first call to getInstance and reuses it for every later call.
     */
    private static TestResultsServiceFactory instance;

    /**
     * Creates the default factory on the first call; later calls return the same object.
     */
    public static TestResultsServiceFactory getInstance() {
        if (instance == null) {
            instance = new DefaultTestResultsServiceFactory();
        }

        return instance;
    }

    /**
     * Provides the only factory implementation shown.
     */
    private static class DefaultTestResultsServiceFactory implements TestResultsServiceFactory {
        /**
         * Encounter-scoped paged request; the URL resolution tolerates a null context, but the
         * header steps below do not.
         */
        @Override
        public IWebService<TestResultList> createEncounterResultsService(EncounterContext encounterContext, ResultsPage[] resultsMaps, boolean requestedSideWide, String encounterCsn, String encounterUci, boolean shouldLoadCachedH2GData) {
            IWebService<TestResultList> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();

            // Handle the website URL
            String baseUrl = null;

            // Resolution order: the encounter's URL, then the patient's, then the user's. Each
            // step runs only while the URL so far is null or whitespace.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // This is the last fallback, the app-wide URL, used when no context source yields a
            // usable value.
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The paged endpoints live under a suffixed base; for example, a base ending in
            // "/Interconnect" becomes "/Interconnect_2017".
            String urlPath = baseUrl + "_2017";
            uriBuilder.encodedPath(urlPath);

            // If the patient is not an IPEPatientIndex, the placeholder text stays in the path
            // unreplaced. With index 3, the path becomes "3/TestResults/List".
            String path = "{PatientIndex}/TestResults/List";
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex() + "");
            }

            // The encoded form keeps the path text as given, so it is joined to the base without
            // re-escaping.
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The headers read the user and organization directly, so the context, its user and
            // its organization must all be non-null here, even though the URL steps above allowed
            // nulls.
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is passed to the response processor along with the target type for
            // decoding.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultList.class, encounterContext));

            // These values go through the JSON request processor set above; null resultsMaps or
            // identifiers are passed as given.
            webService.addParameter("nextLabMaps", resultsMaps);
            webService.addParameter("showExternal", requestedSideWide);
            webService.addParameter("NowEncounterCSN", encounterCsn);
            webService.addParameter("NowEncounterUCI", encounterUci);
            webService.addParameter("loadCachedH2GData", shouldLoadCachedH2GData);

            return webService;
        }

        @Override
        public IWebService<TestResultList> createPatientResultsService(PatientContext patientContext) {
            IWebService<TestResultList> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();

            // Handle the website URL
            String baseUrl = null;

            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The plain list uses the base URL without the "_2017" suffix used by the paged
            // endpoints.
            String urlPath = "" + baseUrl;
            uriBuilder.encodedPath(urlPath);

            // Handle the {PatientIndex}
            String path = "{PatientIndex}/testList/";
            // With index 3, the path becomes "3/testList/"; a non-indexed patient leaves the
            // placeholder in place.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The context must have a user and an organization here, as in the encounter variant.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            // The request goes through a GET processor and no parameters are added, unlike the two
            // paged builders.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultList.class, patientContext));

            return webService;
        }

        @Override
        public IWebService<TestResultList> createPatientResultsListService(PatientContext patientContext, ResultsPage[] resultsMaps, boolean requestSideWide, boolean shouldLoadCachedH2GData) {
            IWebService<TestResultList> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();

            // Handle the website URL
            String baseUrl = null;

            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            String urlPath = baseUrl + "_2017";
            uriBuilder.encodedPath(urlPath);

            String path = "{PatientIndex}/TestResults/List";
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The context must be non-null, with a user and an organization, for these header
            // calls.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultList.class, patientContext));

            // Paging state, the external-results flag and the cached-data flag go through the JSON
            // request processor.
            webService.addParameter("nextLabMaps", resultsMaps);
            webService.addParameter("showExternal", requestSideWide);
            webService.addParameter("loadCachedH2GData", shouldLoadCachedH2GData);

            return webService;
        }
    }
}
