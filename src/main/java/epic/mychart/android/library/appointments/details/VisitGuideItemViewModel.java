package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The row of the appointment list that opens the guide to the patient's upcoming visits.
 */
public class VisitGuideItemViewModel extends AppointmentItemViewModel {

    /**
     * Told when the patient opens the row.
     */
    public interface Listener {
        void onVisitGuideSelected();
    }

    private final Listener mListener;

    public VisitGuideItemViewModel(Listener listener) {
        mListener = listener;
    }

    public String getLabelText(Context context) {
        return context.getString(R.string.wp_appointments_visitguide_header);
    }

    public void select() {
        mListener.onVisitGuideSelected();
    }
}
