package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateFormatter;

/**
 * The header of a future appointment's details: the visit's title, its date, and the organisation
 * that holds it when that is an outside one.
 */
public class FutureDetailsHeaderViewModel implements AppointmentStatusListener {
    public final PEChangeObservable<DisplayableText> title = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> subtitle = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> styledText = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> externalIconVisibility = new PEChangeObservable<>(false);
    public final PEChangeObservable<OrganizationInfo> organizationIcon = new PEChangeObservable<>(null);

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        final Appointment appointment = appointmentConfigCallback.appointment;
        title.setValue(new DisplayableText.PlainText(appointment::getVisitTitle));
        subtitle.setValue(appointment.getDate() == null ? null : new DisplayableText.PlainText(
                context -> DateFormatter.format(context, appointment.getDate(), DateFormatter.Style.FULL, appointment.getTimeZone())));
        boolean external = appointment.isExternal();
        styledText.setValue(external ? new DisplayableText.PlainText(appointment::getOrganizationName) : null);
        externalIconVisibility.setValue(external);
        organizationIcon.setValue(appointment.getOrganization());
    }

    /**
     * The header has no actions, so it has no listener.
     */
    @Override
    public void setListener(Object source) {
    }
}
