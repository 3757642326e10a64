package epic.mychart.android.library.api.alerts;

/**
 * Alert for new letters.
 */
public interface IWPNewLettersAlert {
}
