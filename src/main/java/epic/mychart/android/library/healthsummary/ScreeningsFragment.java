package epic.mychart.android.library.healthsummary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The screenings tab of the health summary.
 */
public class ScreeningsFragment extends HealthSummaryListFragment<Screening> {

    @Override
    int getEmptyMessageResId() {
        return R.string.wp_screenings_empty;
    }

    @Override
    void loadData() {
        HealthSummaryService.loadScreenings(new HealthSummaryService.ScreeningsListener() {
            @Override
            public void onScreeningsLoaded(List<Screening> screenings) {
                setData(screenings);
                setItemClass(Screening.class);
                refresh();
            }

            @Override
            public void onScreeningsFailed() {
                setData(null);
                refresh();
            }
        });
    }

    @Override
    HealthSummaryListAdapter<Screening> createAdapter() {
        return new ScreeningsAdapter(getContext(), getData());
    }

    /**
     * A row per screening, by name; screenings have no organisation or education of their own.
     */
    static class ScreeningsAdapter extends HealthSummaryListAdapter<Screening> {
        ScreeningsAdapter(Context context, List<Screening> data) {
            super(context, data);
        }

        @Override
        protected boolean isExternal(Screening item) {
            return false;
        }

        @Override
        protected List<OrganizationInfo> getOrganizations(Screening item) {
            return new ArrayList<>();
        }

        @Override
        protected String getSubtitle(Screening item) {
            return "";
        }

        @Override
        protected String getTitle(Screening item) {
            return item.getName();
        }

        @Override
        protected String getOrganizationText(Screening item) {
            return "";
        }

        @Override
        protected void openEducation(Screening item, EducationLauncher callback) {
        }
    }
}
