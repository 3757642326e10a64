package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;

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
        request.send("healthsummary/currenthealthissues", "<CurrentHealthIssuesRequest/>");
    }
}
