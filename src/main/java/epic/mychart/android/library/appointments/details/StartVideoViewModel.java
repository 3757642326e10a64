package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The start-video button of an appointment: its text and whether the visit can be started.
 */
public class StartVideoViewModel {

    public enum VideoAvailability { AVAILABLE, UNAVAILABLE }

    private final PEChangeObservable<DisplayableText> buttonText = new PEChangeObservable<>(null);
    private final PEChangeObservable<VideoAvailability> buttonState = new PEChangeObservable<>(null);

    public PEChangeObservable<DisplayableText> getButtonText() {
        return buttonText;
    }

    public PEChangeObservable<VideoAvailability> getButtonState() {
        return buttonState;
    }
}
