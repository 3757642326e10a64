package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the health summary of the active patient from the organisation's web services.
 */
public class HealthSummaryService {

    public interface HealthIssuesListener {
        void onHealthIssuesLoaded(List<HealthIssue> healthIssues, List<OrganizationInfo> involvedOrgs, boolean hasMultipleCurrentHealthIssues);

        void onHealthIssuesFailed(ErrorResult errorResult);
    }

    public interface AllergiesListener {
        void onAllergiesLoaded(List<Allergy> allergies);

        void onAllergiesFailed(ErrorResult errorResult);
    }

    public interface ScreeningsListener {
        void onScreeningsLoaded(List<Screening> screenings);

        void onScreeningsFailed();
    }

    /**
     * @return The index of the active person on the account, whose summary is loaded.
     */
    private static int patientIndex() {
        PatientAccess patient = SessionUtil.getCurrentPatient();
        return patient == null ? 0 : patient.getPatientIndex();
    }

    public static void loadAllergies(AllergiesListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                AllergiesResponse response = ResponseParser.parse(xml, "AllergiesResponse", AllergiesResponse.class);
                if (response == null) {
                    listener.onAllergiesFailed(null);
                } else {
                    listener.onAllergiesLoaded(response.getAllergies());
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onAllergiesFailed(error);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.execute("healthsummary/allergies", "<AllergiesRequest/>", patientIndex());
    }

    /**
     * Screenings come from the JSON service of the signed-in user, for the active person.
     */
    public static void loadScreenings(ScreeningsListener listener) {
        UserContext userContext = SessionUtil.getCurrentUserContext();
        if (userContext == null || userContext.getUser() == null) {
            listener.onScreeningsFailed();
            return;
        }
        IWebService<HealthSummaryScreenings> webService = new WebService<>(false);
        webService.setUrl(UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2019/" + patientIndex() + "/HealthSummary/GetScreenings");
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, HealthSummaryScreenings.class, userContext));
        webService.setCompleteListener(response -> {
            if (response == null || response.getScreenings() == null) {
                listener.onScreeningsFailed();
            } else {
                listener.onScreeningsLoaded(response.getScreenings());
            }
        });
        webService.setErrorListener(error -> listener.onScreeningsFailed());
        webService.run();
    }

    public static void loadHealthIssues(HealthIssuesListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                CurrentHealthIssuesResponse response = ResponseParser.parse(xml, "CurrentHealthIssuesResponse", CurrentHealthIssuesResponse.class);
                if (response == null) {
                    listener.onHealthIssuesFailed(null);
                    return;
                }
                List<HealthIssue> issues = response.getCurrentHealthIssues();
                // The organisations that the external issues come from, each once.
                List<OrganizationInfo> organizations = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (HealthIssue issue : issues) {
                    for (OrganizationInfo organization : issue.getOrganizations()) {
                        if (organization.isExternal() && !ids.contains(organization.getOrganizationId())) {
                            ids.add(organization.getOrganizationId());
                            organizations.add(organization);
                        }
                    }
                }
                listener.onHealthIssuesLoaded(issues, organizations, issues.size() > 1);
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onHealthIssuesFailed(error);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.execute("healthsummary/currenthealthissues", "<CurrentHealthIssuesRequest/>", patientIndex());
    }
}
