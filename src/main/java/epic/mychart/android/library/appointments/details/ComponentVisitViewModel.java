package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.DateFormatter;

/**
 * One visit of a group of visits: its title, start time, date, length, provider and department,
 * the early arrival badge and the calendar button.
 */
public class ComponentVisitViewModel {
    public final PEChangeObservable<DisplayableText> title = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> subtitle = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> subtitleAccessibilityText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> date = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> location = new PEChangeObservable<>(null);
    public final PEChangeObservable<ProviderDepartmentViewModel> offer = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> badge = new PEChangeObservable<>(false);
    public final PEChangeObservable<Boolean> detailsToggleVisible = new PEChangeObservable<>(false);
    public final PEChangeObservable<AppointmentButtonViewModel> subviews = new PEChangeObservable<>(null);

    private final TimeViewModel mTime;

    public ComponentVisitViewModel(final Appointment appointment, boolean locationServicesEnabled) {
        mTime = new TimeViewModel(appointment);
        title.setValue(new DisplayableText.PlainText(appointment::getVisitTitle));
        subtitle.setValue(text(mTime.getStartTimeText(null)));
        subtitleAccessibilityText.setValue(subtitle.getValue());
        date.setValue(appointment.getDate() == null ? null : new DisplayableText.PlainText(
                context -> DateFormatter.formatDate(context, appointment.getDate())));
        location.setValue(text(mTime.getDurationText(null)));
        ProviderDepartmentViewModel providerDepartment = new ProviderDepartmentViewModel();
        providerDepartment.onAppointmentConfigured(new AppointmentConfigCallback(appointment, locationServicesEnabled));
        offer.setValue(providerDepartment);
        badge.setValue(mTime.hasEarlyArrivalReason(null));
        detailsToggleVisible.setValue(appointment.getProvider() != null || appointment.getDepartment() != null);
        subviews.setValue(mTime.getCalendarButtonViewModel());
    }

    /**
     * The events of the visit's early arrival reason and calendar buttons.
     */
    public TimeViewModel getTime() {
        return mTime;
    }

    private static DisplayableText text(final String value) {
        return value == null || value.isEmpty() ? null : new DisplayableText.PlainText(context -> value);
    }
}
