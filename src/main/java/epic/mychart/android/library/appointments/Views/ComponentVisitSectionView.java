/*
 * A SubwayView with equal padding on all sides that shows a stack of component visits, fed by a
 * VisitStopsListener bound to the visit list of a ComponentVisitSectionViewModel. Each constructor
 * applies the padding after the superclass is built, and setViewModel removes the bindings held
 * for this view before binding the new list.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.ComponentVisitSectionViewModel;
import epic.mychart.android.library.shared.Views.SubwayView;

/**
 * Shows a stack of component visit views.
 */
public class ComponentVisitSectionView extends SubwayView implements AppointmentViewBinding {

    /**
     * Creates an instance of ComponentVisitSectionView.
     *
     * @param context The context used to create this view.
     */
    public ComponentVisitSectionView(Context context) {
        super(context);
        applyPadding();
    }

    /**
     * Sets padding on this view.
     */
    private void applyPadding() {
        // Apply padding
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        // The dimension is converted to pixels and rounded, so 15.6 px becomes 16. The same value
        // goes on all four sides and replaces any padding the superclass or XML attributes had
        // set.
        setPadding(padding, padding, padding, padding);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Null or any other model type is ignored, and the earlier binding is kept.
        if (!(viewModel instanceof ComponentVisitSectionViewModel)) {
            return;
        }
        ComponentVisitSectionViewModel vm = (ComponentVisitSectionViewModel)viewModel;

        // Clear bindings.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind the new ones.
        vm.componentVisits.bindAndFire(this, new VisitStopsListener(this));
    }

    public ComponentVisitSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPadding();
    }

    public ComponentVisitSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPadding();
    }
}
