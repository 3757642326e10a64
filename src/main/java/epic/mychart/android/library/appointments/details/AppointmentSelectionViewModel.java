package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view model of a dialog that lists the component visits of a composite appointment, one row
 * view model per visit. Subclasses say how a visit becomes a row and what the dialog's title is.
 */
public abstract class AppointmentSelectionViewModel<RowViewModelType> {

    /**
     * The dialog's title, subtitle and rows; loading while no appointment is selected.
     */
    public static class AppointmentRowItem {
        private final String title;
        private final String subtitle;
        private final List<?> rows;
        private final boolean loading;

        public AppointmentRowItem(String title, String subtitle, List<?> rows, boolean loading) {
            this.title = title;
            this.subtitle = subtitle;
            this.rows = rows;
            this.loading = loading;
        }

        public String getTitle(Context context) {
            return title;
        }

        public String getSubtitle(Context context) {
            return subtitle;
        }

        public List<?> getRows() {
            return rows;
        }

        public boolean isLoading() {
            return loading;
        }
    }

    public final PEChangeObservable<AppointmentRowItem> rowItem =
            new PEChangeObservable<>(new AppointmentRowItem(null, null, Collections.emptyList(), true));

    /**
     * Clears the rows and shows the dialog as loading.
     */
    public void resetSelection() {
        rowItem.setValue(new AppointmentRowItem(null, null, Collections.emptyList(), true));
    }

    /**
     * Shows one row for each component visit of the composite appointment (the appointment itself
     * when it has none) that the subclass makes a row for.
     */
    public void selectAppointment(Appointment compositeAppointment) {
        List<Appointment> visits = compositeAppointment.isGrouped()
                ? compositeAppointment.getGroupedAppointments()
                : Collections.singletonList(compositeAppointment);
        List<RowViewModelType> rows = new ArrayList<>();
        for (Appointment visit : visits) {
            RowViewModelType row = createRowViewModel(compositeAppointment, visit);
            if (row != null) {
                rows.add(row);
            }
        }
        rowItem.setValue(new AppointmentRowItem(getTitle(compositeAppointment), getSubtitle(compositeAppointment), rows, false));
    }

    /**
     * @return the row for one component visit, or null when the visit has no row in this dialog
     */
    protected abstract RowViewModelType createRowViewModel(Appointment compositeAppointment, Appointment visit);

    protected abstract String getTitle(Appointment compositeAppointment);

    protected abstract String getSubtitle(Appointment compositeAppointment);
}
