package epic.mychart.android.library.api.alerts;

/**
 * Alert for new messages; subject and sender are those of the newest one.
 */
public interface IWPNewMessagesAlert {
    String getMessageId();

    String getMessageSubject();

    String getProviderName();
}
