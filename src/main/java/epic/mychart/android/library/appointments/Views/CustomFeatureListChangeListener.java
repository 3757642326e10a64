/*
 * Rebuilds the children of a CustomFeatureSectionView each time its bound list of
 * CustomFeatureDetailViewModels changes. It adds one CustomFeatureDetailView per model, with a
 * thin separator between rows, and works from the new list alone.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.CustomFeatureDetailViewModel;

import java.util.ArrayList;

/**
 * An IPEChangeEventListener that reacts to changes in the list of CustomFeatureDetailViewModels on
 * a CustomFeatureSectionView.
 */
/*package*/ class CustomFeatureListChangeListener implements IPEChangeEventListener<CustomFeatureSectionView, ArrayList<CustomFeatureDetailViewModel>> {

    /**
     * The CustomFeatureSectionView which this listener observes changes for.
     */
    final CustomFeatureSectionView view;

    /**
     * Default constructor.
     *
     * @param view The CustomFeatureSectionView which this listener observes changes for.
     */
    CustomFeatureListChangeListener(CustomFeatureSectionView view) {
        this.view = view;
    }

    @Override
    public void onChange(CustomFeatureSectionView sender, ArrayList<CustomFeatureDetailViewModel> data, ArrayList<CustomFeatureDetailViewModel> newData) {
        // All children are removed before the null or empty check, so a cleared or null list
        // leaves the section with no rows; the old list passed as data is never read.
        sender.removeAllViews();
        if (newData != null && newData.size() != 0) {
            // The flag turns true after the first row, so separators go only between rows: two
            // models give row, separator, row.
            boolean useThinSeparator = false;
            for (CustomFeatureDetailViewModel vm : newData) {
                if (useThinSeparator) {
                    // The separator height is a dimension resource in pixels rounded to an int, so
                    // for example 1.5 px becomes 2.
                    sender.addView(View.inflate(sender.getContext(), R.layout.wp_thin_separator, null),
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    Math.round(sender.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                }
                useThinSeparator = true;
                // The stored view only supplies the context here; every add and remove goes
                // through sender.
                CustomFeatureDetailView itemDetailView = new CustomFeatureDetailView(view.getContext());
                itemDetailView.setViewModel(vm);
                // Each row spans the full width and wraps its own content height.
                sender.addView(itemDetailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
