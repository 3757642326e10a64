package epic.mychart.android.library.api.alerts;

/**
 * Alert for a newly released document.
 */
public interface IWPNewReleasedDocumentAlert {
}
