package epic.mychart.android.library.general;

/**
 * An event of a feature for the application's log: what was done and what happened.
 */
public class LogEvent {

    public enum Feature {
        CustomerServiceRequest,
        MedicalAdviceRequest
    }

    public enum Action {
        Get,
        Put
    }

    private final Feature feature;
    private final Action action;
    private final String detail;

    public LogEvent(Feature feature, Action action, String detail) {
        this.feature = feature;
        this.action = action;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return feature + " " + action + ": " + detail;
    }
}
