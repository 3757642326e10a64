/*
 * Closes the appointment selection dialog when the view it is attached to is clicked.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final AppointmentSelectionDialog dialog;
    DismissClickListener(AppointmentSelectionDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
