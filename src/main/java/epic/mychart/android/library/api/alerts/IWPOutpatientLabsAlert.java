package epic.mychart.android.library.api.alerts;

/**
 * Alert for new outpatient lab results; name, id and date are those of the newest one.
 */
public interface IWPOutpatientLabsAlert {
    IWPFormattedDate getLabDate();

    String getLabId();

    String getLabName();
}
