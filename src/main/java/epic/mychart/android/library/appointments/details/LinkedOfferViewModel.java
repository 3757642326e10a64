package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.common.viewmodels.DateViewModel;

/**
 * A wait-list offer of an earlier visit: the offered visit's date, time, visit type, provider and
 * department.
 */
public class LinkedOfferViewModel {
    private final Appointment mOffered;

    public LinkedOfferViewModel(Appointment offered) {
        mOffered = offered;
    }

    public Appointment getOfferedAppointment() {
        return mOffered;
    }

    public String getHeaderText(Context context) {
        return context.getString(R.string.wp_appointment_wait_list_offer_header);
    }

    public DateViewModel getDateViewModel() {
        return mOffered.getDate() == null ? null : new DateViewModel(mOffered.getDate(), mOffered.getTimeZone());
    }

    public String getTimeText(Context context) {
        return new TimeViewModel(mOffered).getStartTimeText(context);
    }

    public String getVisitTypeText(Context context) {
        return mOffered.getVisitTitle(context);
    }

    public String getProviderText(Context context) {
        return mOffered.getProvider() == null ? null : mOffered.getProvider().getName();
    }

    public String getDepartmentText(Context context) {
        return mOffered.getDepartment() == null ? null : mOffered.getDepartment().getName();
    }
}
