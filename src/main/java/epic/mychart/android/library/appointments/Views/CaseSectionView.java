/*
 * A vertical LinearLayout that holds a stack of case views, with its content driven by a
 * CaseSectionListener bound to the case list of a CaseSectionViewModel. Construction only fixes
 * this view's size and orientation; setViewModel clears the bindings held for this view before
 * binding the new list.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.CaseSectionViewModel;

/**
 * Shows a stack of case views.
 */
public class CaseSectionView extends LinearLayout implements AppointmentViewBinding {

    public CaseSectionView(Context context) {
        super(context);
        initViews();
    }

    public CaseSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CaseSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Null or any other model type is ignored, leaving the previous binding attached.
        if (!(viewModel instanceof CaseSectionViewModel)) {
            return;
        }
        CaseSectionViewModel vm = (CaseSectionViewModel)viewModel;

        // Clear bindings.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind the new ones.
        vm.cases.bindAndFire(this, new CaseSectionListener(this));
    }

    /**
     * Sets up the view hierarchy.
     */
    private void initViews() {
        // Force the layout params to match_parent, wrap_content
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Newly set params are used when none exist; existing params are edited in place, and
        // either way the result is full width with content height.
        if (layoutParams == null) {
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }

        // LinearLayout defaults to horizontal, so without this line the cases would sit side by
        // side instead of stacking.
        setOrientation(LinearLayout.VERTICAL);
    }
}
