package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row of the questionnaire popup: one visit whose questionnaires open in its organisation.
 */
public class QuestionnaireViewModel {

    private final Appointment appointment;
    private final Runnable onSelected;

    public QuestionnaireViewModel(Appointment appointment, Runnable onSelected) {
        this.appointment = appointment;
        this.onSelected = onSelected;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public void onItemClicked() {
        if (onSelected != null) {
            onSelected.run();
        }
    }

    public void reset() {
        // The row keeps no state of its own between showings.
    }
}
