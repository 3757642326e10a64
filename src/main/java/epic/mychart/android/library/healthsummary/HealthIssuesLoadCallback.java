/*
 * Receives the result of loading health issues for one HealthIssuesFragment. On success it pushes
 * the list, the multiple-items flag and the involved organizations into the fragment, then
 * refreshes it. On failure it only resets the status bar color.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.StatusBarColorHelper;

import java.util.List;

class HealthIssuesLoadCallback implements HealthSummaryService.HealthIssuesListener {
    final HealthIssuesFragment fragment;

    HealthIssuesLoadCallback(HealthIssuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHealthIssuesLoaded(List<HealthIssue> healthIssues, List<OrganizationInfo> involvedOrgs, boolean hasMultipleCurrentHealthIssues) {
        fragment.setData(healthIssues);
        fragment.setHasMultipleItems(hasMultipleCurrentHealthIssues);
        fragment.setInvolvedOrganizations(involvedOrgs);
        fragment.setItemClass(HealthIssue.class);
        // refresh runs last, after data, flag, organizations and item class are all set, so the
        // redraw sees the new values.
        fragment.refresh();
    }

    @Override
    public void onHealthIssuesFailed(ErrorResult errorResult) {
        // getView is null once the fragment has no view, so the reset is skipped then.
        View view = fragment.getView();
        if (view != null) {
            StatusBarColorHelper.resetStatusBarColor(view);
        }
    }
}
