package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * The blank row at the end of the appointment list, whose height lets the last section scroll up.
 */
public class FooterSpacerViewModel extends AppointmentItemViewModel {

    public final PEChangeObservable<Integer> spacerHeight;

    public FooterSpacerViewModel(int height) {
        spacerHeight = new PEChangeObservable<>(height);
    }
}
