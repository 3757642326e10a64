package epic.mychart.android.library.general;

/**
 * A user action written to the audit log: the kind of record, what was done to it and a note.
 */
public class AuditEvent {

    public enum Type {
        AppointmentCancel,
        AppointmentDirCancel
    }

    public enum Action {
        Put
    }

    private final Type mType;
    private final Action mAction;
    private final String mNote;

    public AuditEvent(Type type, Action action, String note) {
        mType = type;
        mAction = action;
        mNote = note;
    }

    @Override
    public String toString() {
        return mType + " " + mAction + ": " + mNote;
    }
}
