/*
 * A list of appointment item view models that starts out holding exactly one element: the footer
 * spacer model of the section passed to its constructor.
 */
package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;

import java.util.ArrayList;

class AppointmentItemList extends ArrayList<AppointmentItemViewModel> {

    final AppointmentListAdapter.FooterSpacerSection section;

    AppointmentItemList(AppointmentListAdapter.FooterSpacerSection footerSection) {
        super();
        this.section = footerSection;
        this.add(footerSection.footerModel);
    }
}
