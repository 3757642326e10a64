/*
 * Shows one status label inside a FrameLayout and fills it from the status text of a
 * CancelledIndicatorViewModel. The constructors create the label first; setViewModel then drops
 * the bindings held for this view and binds the listener that writes the text.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.CancelledIndicatorViewModel;

/**
 * Shows text indicating the associated appointment was cancelled.
 */
public class CancelledIndicatorView extends FrameLayout implements AppointmentViewBinding {

    /**
     * The label displaying the status;
     */
    TextView statusLabel;

    public CancelledIndicatorView(Context context) {
        super(context);
        initViews();
    }

    public CancelledIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CancelledIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Null or any other model type is ignored, and any earlier binding stays active.
        if (!(viewModel instanceof CancelledIndicatorViewModel)) {
            return;
        }
        CancelledIndicatorViewModel vm = (CancelledIndicatorViewModel)viewModel;

        // Clear bindings.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind the new ones.
        vm.statusText.bindAndFire(this, new CancelledTextListener(this));
    }

    /**
     * Sets up the view hierarchy.
     */
    private void initViews() {
        // Inflate the ui from xml
        statusLabel = (TextView)FrameLayout.inflate(getContext(), R.layout.wp_cancelled_indicator_view, null);
        // The label was inflated with no parent, so the layout attributes in its XML are ignored;
        // these explicit params make it span the full width and wrap its height.
        addView(statusLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
