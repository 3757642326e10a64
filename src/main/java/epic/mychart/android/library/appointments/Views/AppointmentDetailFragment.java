package epic.mychart.android.library.appointments.Views;

import android.view.View;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.details.CopayDetailViewModel;
import epic.mychart.android.library.appointments.details.CopayDetailViewModelHolder;

/**
 * A modal dialog that presents details about the cost of a future appointment.
 */
public class AppointmentDetailFragment extends AppointmentSelectionDialog<CopayDetailViewModel, CopayDetailViewModelHolder> {

    /**
     * Listener for selection events
     */
    DetailListener listener;

    /**
     * Interface for a listener that observes selections on a copay detail row.
     */
    public interface DetailListener extends DismissListener {
        /**
         * Notifies the listener when a copay item is tapped on.
         *
         * @param appointment The Appointment for which this detail fragment is showing copays.
         * @param detailSelection The detail selection view model.
         */
        void onDetailSelected(Appointment appointment, CopayDetailViewModel.CopaySelection detailSelection);
    }

    /**
     * Default constructor. Required.
     */
    public AppointmentDetailFragment() {
        super(new CopayDetailViewModelHolder());
    }

    /**
     * Factory method to get new instances of this Fragment.
     *
     * @param appointment The Appointment whose details we are presenting.
     * @param listener The listener to receive selection callbacks.
     * @return a new instance of AppointmentDetailFragment.
     */
    public static AppointmentDetailFragment newInstance(Appointment appointment, AppointmentDetailFragment.DetailListener listener) {
        // The appointment travels in the fragment arguments so it survives recreation, but the
        // listener is a plain field and is not restored; setListener must be called again after
        // recreation.
        AppointmentDetailFragment fragment = new AppointmentDetailFragment();
        fragment.setArguments(createArguments(appointment));
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected void bindViewModel(CopayDetailViewModelHolder vmHolder) {
        super.bindViewModel(vmHolder);
        // Each selection event from the holder is forwarded to the current listener through
        // DetailSelectionForwarder, read at the time of the event rather than at binding.
        vmHolder.selectionEvent.bind(this, new DetailSelectionForwarder(this));
    }

    /**
     * @param listener The listener to receive selection call backs.
     */
    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    protected DismissListener getDismissListener() {
        // The detail listener doubles as the dismiss listener, so a null listener means no dismiss
        // callback either.
        return this.listener;
    }

    @Override
    protected View createRowView(CopayDetailViewModel copayDetailViewModel) {
        CopayDetailView copayDetailView = new CopayDetailView(getContext());
        copayDetailView.setCopayDetailViewModel(copayDetailViewModel);
        return copayDetailView;
    }
}
