package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIErrorType;

/**
 * An error reported to the hosting application: a message and its kind.
 */
public class WPAPIError {

    private final String mMessage;
    private final WPAPIErrorType mType;

    public WPAPIError(String message, WPAPIErrorType type) {
        mMessage = message;
        mType = type;
    }

    public String getMessage() {
        return mMessage;
    }

    public WPAPIErrorType getType() {
        return mType;
    }
}
