package epic.mychart.android.library.customobjects;

/**
 * The title and message of an alert to show the user.
 */
public class MessageAlert {

    private final String mTitle;
    private final String mMessage;

    public MessageAlert(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
