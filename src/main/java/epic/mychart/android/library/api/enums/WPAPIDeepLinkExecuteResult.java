package epic.mychart.android.library.api.enums;

public enum WPAPIDeepLinkExecuteResult {
    ExecuteSuccess,
    /**
     * The link was understood but cannot be run now, e.g. no screen handles it.
     */
    ExecuteFailedUnableToExecute,
    /**
     * The link could not be read.
     */
    ExecuteFailedUnknown
}
