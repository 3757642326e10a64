package epic.mychart.android.library.appointments.Views;

import android.view.View;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.details.AppointmentListViewModel;
import epic.mychart.android.library.appointments.details.EcheckinDetailViewModel;

/**
 * Appointment selection dialog whose items are E-Checkin detail views.
 */
public class ECheckInPopupFragment extends AppointmentSelectionDialog<EcheckinDetailViewModel, AppointmentListViewModel> {
    /**
     * May be null. The event listeners and getDismissListener both accept a null value.
     */
    AppointmentListener listener;

    /**
     * Returns a new instance of this fragment for the provided Appointment.
     *
     * @param selectedAppointment The pre-selected appointment.
     * @param appointmentListener The listener for the appointment actions and dismissal.
     * @return A new instance of the fragment for the specified appointment.
     */
    public static ECheckInPopupFragment newInstance(Appointment selectedAppointment,
                                                      AppointmentListener appointmentListener)
    {
        // The listener is kept in a field, not in the arguments. A fragment the system re-creates
        // has none until setListener is called.
        ECheckInPopupFragment appointmentFragment = new ECheckInPopupFragment();
        appointmentFragment.setArguments(AppointmentSelectionDialog.createArguments(selectedAppointment));
        appointmentFragment.listener = appointmentListener;
        return appointmentFragment;
    }

    /**
     * Creates an instance of this.
     */
    public ECheckInPopupFragment() {
        super(new AppointmentListViewModel());
    }

    //region AppointmentSelectionDialog Methods
    @Override
    protected void bindViewModel(AppointmentListViewModel viewModel) {
        super.bindViewModel(viewModel);
        // Secondary events reach onSecondaryAction and primary events reach onPrimaryAction,
        // through the listener classes' names being swapped.
        viewModel.secondaryActionEvent.bind(this, new FirstActionEventListener(this));
        viewModel.primaryActionEvent.bind(this, new SecondActionEventListener(this));
    }

    //endregion

    public void setListener(ECheckInPopupFragment.AppointmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected AppointmentSelectionDialog.DismissListener getDismissListener() {
        return listener;
    }

    //region AppointmentSelectionDialog Methods
    @Override
    protected View createRowView(EcheckinDetailViewModel itemViewModel) {
        // Each item is a fresh view bound to its own view model.
        EcheckinDetailView echeckinDetailView = new EcheckinDetailView(getContext());
        echeckinDetailView.setViewModel(itemViewModel);
        return echeckinDetailView;
    }
    //endregion

    // region AppointmentListener Interface
    public interface AppointmentListener extends AppointmentSelectionDialog.DismissListener {
        /**
         * For performing a primary action on the specified appointment.
         */
        void onPrimaryAction(Appointment selectedAppointment);

        /**
         * For performing a secondary action on the specified appointment.
         */
        void onSecondaryAction(Appointment selectedAppointment);
    }
    // endregion
}
