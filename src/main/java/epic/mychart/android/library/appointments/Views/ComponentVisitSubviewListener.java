/*
 * Shows a ComponentVisitView's calendar button with the bound AppointmentButtonViewModel, or hides
 * the button when there is none.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

class ComponentVisitSubviewListener implements IPEChangeEventListener<ComponentVisitView, AppointmentButtonViewModel>
{
    final ComponentVisitView view;

    ComponentVisitSubviewListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, AppointmentButtonViewModel oldData, AppointmentButtonViewModel newData)
    {
        // GONE removes the button from layout but leaves its old view model on it. A later
        // non-null value makes the button visible before the new model is set.
        if(newData == null) {
            sender.calendarButton.setVisibility(View.GONE);
        } else {
            sender.calendarButton.setVisibility(View.VISIBLE);
            sender.calendarButton.setViewModel(newData);
        }
    }
}
