package epic.mychart.android.library.healthsummary;

import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;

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
        return new NamedItemListAdapter<>(getContext(), getData(), Allergy::getName);
    }
}
