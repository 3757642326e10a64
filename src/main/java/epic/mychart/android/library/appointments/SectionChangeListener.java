/*
 * Created by AppointmentSection.bindSectionModel and passed to its header model's bind call along
 * with that section. onChange ignores both the old and new header values and simply calls
 * refreshHeader on the receiver it is given.
 */
package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;

/**
 * Refreshes a section's header whenever its header view model changes.
 */
class SectionChangeListener implements IPEChangeEventListener<AppointmentListAdapter.AppointmentSection, GetReadyViewModel> {

    final AppointmentListAdapter.AppointmentSection section;

    SectionChangeListener(AppointmentListAdapter.AppointmentSection section) {
        this.section = section;
    }

    @Override
    public void onChange(AppointmentListAdapter.AppointmentSection receiver, GetReadyViewModel oldValue, GetReadyViewModel newValue) {
        receiver.refreshHeader();
    }
}
