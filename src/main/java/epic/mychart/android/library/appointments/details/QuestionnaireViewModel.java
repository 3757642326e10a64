package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

/**
 * A row of the questionnaire popup: one visit whose questionnaires open in its organisation,
 * shown with the visit's title, its organisation and a button to open them.
 */
public class QuestionnaireViewModel extends FutureDetailItemViewModel {

    private final Appointment appointment;
    private final Runnable onSelected;

    public QuestionnaireViewModel(Appointment appointment, Runnable onSelected) {
        this.appointment = appointment;
        this.onSelected = onSelected;
        setHeaderText(new BannerState.FromContext(appointment::getVisitTitle));
        setBodyText(new BannerState.FromContext(appointment::getOrganizationName));
        setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_futappt_questionnaires), R.drawable.rows2_questionnaire_icon));
    }

    public Appointment getAppointment() {
        return appointment;
    }

    @Override
    public void onItemClicked() {
        if (onSelected != null) {
            onSelected.run();
        }
    }

    @Override
    public void reset() {
        // The row keeps no state of its own between showings.
    }
}
