package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The state of the start-video button of a future appointment: whether the button is shown,
 * whether it can be pressed now, and its caption.
 */
public class StartVideoViewModel {

    /** Whether a shown button can be pressed. */
    public enum VideoAvailability {
        AVAILABLE,
        UNAVAILABLE
    }

    private final PEChangeObservable<Boolean> mAvailability = new PEChangeObservable<>(false);
    private final PEChangeObservable<VideoAvailability> mButtonState = new PEChangeObservable<>(VideoAvailability.UNAVAILABLE);
    private final PEChangeObservable<DisplayableText> mButtonText = new PEChangeObservable<>(
            new DisplayableText.Dynamic(context -> context.getString(R.string.wp_futappt_start_video_visit)));

    /**
     * @return True while the appointment is a video visit that is not cancelled, so the button is
     * shown.
     */
    public PEChangeObservable<Boolean> availability() {
        return mAvailability;
    }

    public PEChangeObservable<VideoAvailability> getButtonState() {
        return mButtonState;
    }

    public PEChangeObservable<DisplayableText> getButtonText() {
        return mButtonText;
    }

    /**
     * Takes the state of the button from a loaded appointment; null hides it.
     */
    void update(Appointment appointment) {
        boolean isVideo = appointment != null && !appointment.isCancelled()
                && (appointment.isVideoVisit() || appointment.isTelehealthVisit());
        mButtonState.setValue(isVideo && appointment.canJoinVideo() ? VideoAvailability.AVAILABLE : VideoAvailability.UNAVAILABLE);
        mAvailability.setValue(isVideo);
    }
}
