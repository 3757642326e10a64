package epic.mychart.android.library.api.interfaces;

/**
 * A person who is a patient with a record of their own.
 */
public interface IWPPatient extends IWPPerson {
}
