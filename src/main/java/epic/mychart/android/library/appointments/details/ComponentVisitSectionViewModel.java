package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;

/**
 * The visits of a group of visits (the appointment and the visits linked with it), in time order.
 */
public class ComponentVisitSectionViewModel implements AppointmentStatusListener {
    public final PEChangeObservable<ArrayList<ComponentVisitViewModel>> componentVisits = new PEChangeObservable<>(null);

    /**
     * @return True when the appointment has visits linked with it.
     */
    public static boolean hasComponentVisits(Appointment appointment) {
        return appointment != null && !appointment.getLinkedAppointments().isEmpty();
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        ArrayList<Appointment> stops = new ArrayList<>();
        stops.add(appointmentConfigCallback.appointment);
        stops.addAll(appointmentConfigCallback.appointment.getLinkedAppointments());
        stops.sort((a, b) -> a.getDate() == null || b.getDate() == null ? 0 : a.getDate().compareTo(b.getDate()));
        ArrayList<ComponentVisitViewModel> visits = new ArrayList<>();
        for (Appointment stop : stops) {
            visits.add(new ComponentVisitViewModel(stop, appointmentConfigCallback.locationServicesEnabled));
        }
        componentVisits.setValue(visits);
    }

    /**
     * The section has no actions of its own, so it takes no listener.
     */
    @Override
    public void setListener(Object source) {
    }
}
