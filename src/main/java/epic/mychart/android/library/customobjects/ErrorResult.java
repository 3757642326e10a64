package epic.mychart.android.library.customobjects;

/**
 * The error a failed request or task hands to its listener; the cause is kept as a throwable.
 */
public class ErrorResult extends ServiceError {

    private Throwable mThrowable;
    private int mStatusCode;

    public ErrorResult() {
    }

    public ErrorResult(Throwable throwable) {
        mThrowable = throwable;
    }

    public void setException(Throwable throwable) {
        mThrowable = throwable;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    /**
     * @return The HTTP status the server refused the request with; 0 when it did not answer.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
