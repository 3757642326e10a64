package epic.mychart.android.library.api.alerts;

/**
 * Alert that the patient has no e-mail address on file.
 */
public interface IWPNoEmailOnFileAlert {
}
