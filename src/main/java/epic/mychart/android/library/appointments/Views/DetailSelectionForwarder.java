package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.details.AppointmentDetailPresenter;

/**
 * An IPEEventInfoListener that forwards an appointment and its copay selection to the detail listener on its AppointmentDetailFragment.
 */
/*package*/ class DetailSelectionForwarder implements IPEEventInfoListener<AppointmentDetailFragment, AppointmentDetailPresenter.SelectionEvent> {

    /**
     * The Appointment Detail Fragment where this listener's events originate.
     */
    final AppointmentDetailFragment fragment;

    /**
     * Default constructor.
     *
     * @param fragment The AppointmentDetailFragment where events originate from.
     */
    DetailSelectionForwarder(AppointmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(AppointmentDetailFragment sender, AppointmentDetailPresenter.SelectionEvent selection) {
        // The listener can be absent when the fragment was created without newInstance or
        // setListener, and a null selection carries nothing to forward, so both are checked before
        // the callback.
        if (fragment.listener != null && selection != null) {
            fragment.listener.onDetailSelected(selection.appointment, selection.selection);
        }
    }
}
