/*
 * Vertical container whose content follows a custom feature section view model's feature list.
 * Binding clears this view's earlier observer bindings and then subscribes a list-change listener
 * that is handed this view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.details.CustomFeatureSectionViewModel;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;

public class CustomFeatureSectionView extends LinearLayout implements DetailBindable {
    //region DetailBindable methods
    @Override
    public void setViewModel(DetailBaseViewModel viewModel) {
        // Any other model type is ignored, leaving existing bindings in place.
        if (viewModel instanceof CustomFeatureSectionViewModel) {
            CustomFeatureSectionViewModel vm = (CustomFeatureSectionViewModel)viewModel;

            // Clearing first keeps a re-bound view from reacting to the previous model's list as
            // well.
            PEBindingManager.removeBindingsFromObserver(this);

            //  Subscribe to changes of the view model's feature list.
            vm.featureListChange.bindAndFire(this, new CustomFeatureListChangeListener(this));
        }
    }
    //endregion

    private void setupVerticalLayout() {
        // Every constructor calls this, so views built in code and from XML both stack their
        // children vertically.
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public CustomFeatureSectionView(Context context) {
        super(context);

        setupVerticalLayout();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupVerticalLayout();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupVerticalLayout();
    }
}
