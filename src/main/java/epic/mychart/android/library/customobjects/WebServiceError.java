package epic.mychart.android.library.customobjects;

/**
 * The error a screen's presenter reports when one of its web service requests has failed.
 */
public class WebServiceError extends ErrorResult {
}
