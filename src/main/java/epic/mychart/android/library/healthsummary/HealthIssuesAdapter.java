/*
 * Fills the shared health summary list adapter with health issue content. The title is the issue
 * name, and the subtitle is a noted-date label. The organization line is a single organization's
 * name or a count of organizations. Tapping education launches the issue's education source, but
 * only when the adapter's context can act as both a component host and a fragment activity.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateFormatter;

import java.util.List;

/**
 * List adapter to show health issues.
 *
 */
public class HealthIssuesAdapter extends HealthSummaryListAdapter<HealthIssue> {
    public HealthIssuesAdapter(Context context, List<HealthIssue> data) {
        super(context, data);
    }

    @Override
    protected boolean isExternal(HealthIssue item) {
        return item.isExternal();
    }

    @Override
    protected List<OrganizationInfo> getOrganizations(HealthIssue item) {
        return item.getOrganizations();
    }

    @Override
    protected String getSubtitle(HealthIssue item) {
        String noted = "";
        // With no noted date the subtitle is the empty string. Otherwise the date is formatted for
        // the context and inserted into the noted label resource.
        if (item.getNotedDate() != null) {
            String formattedDate = DateFormatter.formatDate(context, item.getNotedDate());
            noted = context.getResources().getString(R.string.wp_healthissues_notedlabel, formattedDate);
        }

        return noted;
    }

    @Override
    protected String getTitle(HealthIssue item) {
        return item.getName();
    }

    @Override
    protected String getOrganizationText(HealthIssue item) {
        // Exactly one organization shows its name. Any other count, zero included, fills the
        // multiple-organization string with the count: three organizations pass "3".
        if (item.getOrganizations().size() == 1) {
            return item.getOrganizations().get(0).getOrganizationName();
        }

        return String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(item.getOrganizations().size()));
    }

    @Override
    protected void openEducation(HealthIssue healthIssue, EducationLauncher callback) {
        // Unless the context is both an IComponentHost and a FragmentActivity, nothing happens and
        // the callback is never invoked. prepareEducationSource is called before
        // getEducationSource is read.
        if (getContext() instanceof IComponentHost && getContext() instanceof FragmentActivity) {
            healthIssue.prepareEducationSource();
            callback.launch(
                    healthIssue.getEducationSource(),
                    getPatientContext(),
                    (IComponentHost)getContext(),
                    (FragmentActivity)getContext());
        }
    }
}
