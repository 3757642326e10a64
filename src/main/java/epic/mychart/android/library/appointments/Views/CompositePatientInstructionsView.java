package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.CompositePatientInstructionsViewModel;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;

/**
 * Contains a CompositePatientInstructionsViewModel.
 */
public class CompositePatientInstructionsView extends LinearLayout implements DetailBindable {

    /**
     * This label displays the header.
     */
    TextView headerLabel;

    /**
     * This linear layout that will contain individual instructions.
     */
    LinearLayout instructionsLayout;

    public CompositePatientInstructionsView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Sets the view model and binds values to this view.
     *
     * @param viewModel The CompositePatientInstructionsViewModel to bind to this view.
     */
    @Override
    public void setViewModel(DetailBaseViewModel viewModel) {
        // Any other detail view model type is ignored, and existing bindings stay in place.
        if (!(viewModel instanceof CompositePatientInstructionsViewModel)) {
            return;
        }
        CompositePatientInstructionsViewModel vm = (CompositePatientInstructionsViewModel) viewModel;

        // Clear bindings.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind the new ones.
        vm.header.bindAndFire(this, new PatientInstructionsHeaderListener(this));
        vm.instructions.bindAndFire(this, new PatientInstructionsListener(this));
    }

    /**
     * Inflates the view and sets up instance variables.
     */
    private void initViews() {
        // inflate
        inflate(getContext(), R.layout.wp_composite_patient_instructions_view, this);

        // get subviews
        headerLabel = (TextView)findViewById(R.id.wp_header_label);
        // These ids must exist in the inflated layout, or the listeners get null views when they
        // fire.
        instructionsLayout = (LinearLayout)findViewById(R.id.wp_instructions_linear_layout);
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
