package epic.mychart.android.library.healthsummary;

import java.util.List;

import epic.mychart.android.library.R;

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
        return new NamedItemListAdapter<>(getContext(), getData(), Screening::getName);
    }
}
