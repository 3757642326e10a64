/*
 * Shows an arrival or check-in status panel with a title, body, action button and icon.
 * setViewModel accepts only a status view model and binds six of its observables, each to its own
 * listener that receives this view. Later changes in the model can then reach the panel without
 * another setViewModel call. The constructors only inflate and cache the child views; nothing is
 * bound until a model arrives.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.AppointmentStatusViewModel;

public class UpcomingAppointmentArrivalView extends FrameLayout implements AppointmentViewBinding {
    LinearLayout arrivalRootLayout;
    TextView titleLabel;
    TextView bodyLabel;
    Button actionButton;
    ImageView iconImage;

    /**
     * Assigned before the bindings are made, so the field already points at the new model when the
     * first values are delivered.
     */
    AppointmentStatusViewModel viewModel;

    public UpcomingAppointmentArrivalView(Context context) {
        super(context);
        initView();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpcomingAppointmentArrivalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wp_upcoming_appt_arrival_view, this);
        arrivalRootLayout = findViewById(R.id.wp_check_in_status_root_linearlayout);
        titleLabel = findViewById(R.id.wp_check_in_status_title);
        bodyLabel = findViewById(R.id.wp_check_in_status_body);
        actionButton = findViewById(R.id.wp_check_in_status_action_button);
        iconImage = findViewById(R.id.wp_check_in_status_icon);
    }

    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Other listener types and null return early, leaving the earlier model and its bindings
        // active.
        if(!(viewModel instanceof AppointmentStatusViewModel)) {
            return;
        }

        this.viewModel = (AppointmentStatusViewModel) viewModel;
        // Bindings are removed after the field is stored but before anything is bound, so none of
        // the old model's observables still reach this view's listeners.
        PEBindingManager.removeBindingsFromObserver(this);

        this.viewModel.primaryAction.bindAndFire(this, new ArrivalTextListener(this));
        this.viewModel.secondaryAction.bindAndFire(this, new ArrivalDateTextListener(this));
        this.viewModel.backgroundColor.bindAndFire(this, new ArrivalColorListener(this));
        this.viewModel.iconResource.bindAndFire(this, new ArrivalIconListener(this));
        this.viewModel.isWarning.bindAndFire(this, new UpcomingArrivalVisibilityListener(this));

        this.viewModel.tertiaryAction.bindAndFire(this, new UpcomingAppointmentTextListener(this));
    }
}
