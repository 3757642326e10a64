package epic.mychart.android.library.healthsummary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The allergies tab of the health summary.
 */
public class AllergiesFragment extends HealthSummaryListFragment<Allergy> {

    @Override
    int getEmptyMessageResId() {
        return R.string.wp_allergies_empty;
    }

    @Override
    void loadData() {
        HealthSummaryService.loadAllergies(new HealthSummaryService.AllergiesListener() {
            @Override
            public void onAllergiesLoaded(List<Allergy> allergies) {
                setData(allergies);
                setItemClass(Allergy.class);
                refresh();
            }

            @Override
            public void onAllergiesFailed(ErrorResult errorResult) {
                setData(null);
                refresh();
            }
        });
    }

    @Override
    HealthSummaryListAdapter<Allergy> createAdapter() {
        return new AllergiesAdapter(getContext(), getData());
    }

    /**
     * A row per allergy, by name; allergies have no organisation or education of their own.
     */
    static class AllergiesAdapter extends HealthSummaryListAdapter<Allergy> {
        AllergiesAdapter(Context context, List<Allergy> data) {
            super(context, data);
        }

        @Override
        protected boolean isExternal(Allergy item) {
            return false;
        }

        @Override
        protected List<OrganizationInfo> getOrganizations(Allergy item) {
            return new ArrayList<>();
        }

        @Override
        protected String getSubtitle(Allergy item) {
            return "";
        }

        @Override
        protected String getTitle(Allergy item) {
            return item.getName();
        }

        @Override
        protected String getOrganizationText(Allergy item) {
            return "";
        }

        @Override
        protected void openEducation(Allergy item, EducationLauncher callback) {
        }
    }
}
