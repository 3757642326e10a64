package epic.mychart.android.library.appointments.details;

import android.text.TextUtils;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.images.ProviderImage;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * The provider and department card of an appointment's details: who the visit is with, where, how
 * to get there and how to call; a null button hides it.
 */
public class ProviderDepartmentViewModel implements AppointmentStatusListener {
    public final PEChangeObservable<DisplayableText> departmentName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> providerName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> departmentLocation = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> departmentAddress = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> arrivalLocation = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> arrivalInstructions = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> arrivalInstructionsTruncated = new PEChangeObservable<>(false);
    public final PEChangeObservable<DisplayableText> departmentPhone = new PEChangeObservable<>(null);
    public final PEChangeObservable<AppointmentButtonViewModel> callButtonViewModel = new PEChangeObservable<>(null);
    public final PEChangeObservable<ProviderImage> providerImage = new PEChangeObservable<>(null);
    public final PEChangeObservable<AppointmentButtonViewModel> departmentInfo = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> description = new PEChangeObservable<>(null);
    public final PEChangeObservable<ProviderImage> departmentImage = new PEChangeObservable<>(null);

    /**
     * The patient pressed the call button: the department's phone number.
     */
    public final PEEventInfoObservable<String> callEvent = new PEEventInfoObservable<>();
    /**
     * The patient pressed the map button: the visit whose department is shown on a map.
     */
    public final PEEventInfoObservable<Appointment> mapEvent = new PEEventInfoObservable<>();

    private Appointment appointment;
    private String phoneNumber;

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        appointment = appointmentConfigCallback.appointment;
        Provider provider = appointment.getProvider();
        Department department = appointment.getDepartment();
        departmentName.setValue(provider == null ? null : text(provider.getName()));
        providerName.setValue(provider == null ? null : text(provider.getSpecialty()));
        departmentLocation.setValue(department == null ? null : text(department.getName()));
        departmentAddress.setValue(department == null ? null : text(department.getAddress()));
        arrivalLocation.setValue(null);
        arrivalInstructions.setValue(text(appointment.getVisitInstructions()));
        String phone = department != null && department.getPhoneNumber() != null ? department.getPhoneNumber() : appointment.getPhoneNumber();
        phoneNumber = phone;
        departmentPhone.setValue(text(phone));
        callButtonViewModel.setValue(TextUtils.isEmpty(phone) ? null
                : new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_provider_department_call), 0));
        boolean hasAddress = department != null && !TextUtils.isEmpty(department.getAddress());
        departmentInfo.setValue(hasAddress && !appointment.isLocationSuppressed()
                ? new AppointmentButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_provider_department_map), 0) : null);
        description.setValue(hasAddress ? text(department.getAddress()) : null);
        providerImage.setValue(UpcomingAppointmentViewModel.getProviderImage(appointment));
        departmentImage.setValue(null);
    }

    /**
     * The card has its own events, so it takes no listener.
     */
    @Override
    public void setListener(Object source) {
    }

    public void call() {
        if (!TextUtils.isEmpty(phoneNumber)) {
            callEvent.fire(phoneNumber);
        }
    }

    public void showMap() {
        if (appointment != null) {
            mapEvent.fire(appointment);
        }
    }

    private static DisplayableText text(final String value) {
        return TextUtils.isEmpty(value) ? null : new DisplayableText.PlainText(context -> value);
    }
}
