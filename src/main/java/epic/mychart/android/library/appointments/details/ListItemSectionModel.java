package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;

/**
 * A section of the appointment list shown as a plain list of rows (the past visits).
 */
public class ListItemSectionModel extends SectionModel {

    public ListItemSectionModel(GetReadyViewModel header) {
        super(header);
    }
}
