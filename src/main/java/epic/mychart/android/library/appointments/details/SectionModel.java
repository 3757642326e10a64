package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;

import java.util.List;

/**
 * A section of the appointment list whose rows are set all at once.
 */
public class SectionModel extends AppointmentSectionViewModel {

    public SectionModel(GetReadyViewModel header) {
        super(header);
    }

    public void setItems(List<AppointmentItemViewModel> items) {
        observable.replaceAll(items);
    }
}
