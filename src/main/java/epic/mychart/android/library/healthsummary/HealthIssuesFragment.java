/*
 * List screen for health issues. It gives the empty-list message, starts loading through
 * HealthSummaryService with a callback bound to this fragment, and builds a HealthIssuesAdapter
 * over the fragment's data.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.R;

/**
 * Health Issues Fragment
 *
 */
public class HealthIssuesFragment extends HealthSummaryListFragment<HealthIssue>
{
    @Override
    int getEmptyMessageResId() {
        return R.string.wp_healthissues_empty;
    }

    @Override
    void loadData() {
        HealthSummaryService.loadHealthIssues(new HealthIssuesLoadCallback(this));
    }

    @Override
    HealthSummaryListAdapter<HealthIssue> createAdapter() {
        return new HealthIssuesAdapter(getContext(), getData());
    }
}
