package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row of the appointment list that offers an earlier visit from the wait list on its own, with
 * accept and decline buttons.
 */
public class StandAloneOfferViewModel extends AppointmentItemViewModel {
    public final PEEventInfoObservable<Appointment> acceptEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> declineEvent = new PEEventInfoObservable<>();

    private final LinkedOfferViewModel mOffer;

    public StandAloneOfferViewModel(Appointment offered) {
        mOffer = offered == null ? null : new LinkedOfferViewModel(offered);
    }

    public String getPromptText(Context context) {
        return context.getString(R.string.wp_appointment_wait_list_offer_prompt);
    }

    public String getAccessibilityPrompt(Context context) {
        return getPromptText(context);
    }

    public LinkedOfferViewModel getOfferViewModel() {
        return mOffer;
    }

    public void accept() {
        if (mOffer != null) {
            acceptEvent.fire(mOffer.getOfferedAppointment());
        }
    }

    public void decline() {
        if (mOffer != null) {
            declineEvent.fire(mOffer.getOfferedAppointment());
        }
    }
}
