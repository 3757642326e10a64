package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * Receives the outcome of a web service request: the reply read as T, or the error.
 */
public interface ResultCallback2<T> {

    void onSuccess(T result) throws Throwable;

    void onError(ErrorResult error) throws Throwable;
}
