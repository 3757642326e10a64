package epic.mychart.android.library.customobjects;

/**
 * The error a failed request or task hands to its listener; the cause is kept as a throwable.
 */
public class ErrorResult extends ServiceError {

    private Throwable mThrowable;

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
}
