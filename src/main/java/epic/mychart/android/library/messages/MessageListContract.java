package epic.mychart.android.library.messages;

import android.content.Context;

import java.util.List;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.ServerResponse;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * What the message screens say to each other and to the server: the folders, the listeners of the
 * list and detail screens, and the requests that load, open and act on messages.
 */
public final class MessageListContract {

    private MessageListContract() {
    }

    /** What a message action (from a swipe or the detail screen) is told about the item it acted on. */
    public interface ItemHandler {
    }

    public enum Folder implements ItemHandler {
        INBOX, SENT
    }

    public enum MailboxType {
        INBOX, SENT
    }

    /** The list's host, told when a message is swiped. */
    public interface SwipeListener {
        void onMessageSwiped(Message message, Folder folder, MessageViewHolder holder);
    }

    /** The messages screen, asked to act on a message of a folder. */
    public interface Listener extends SwipeListener {
        void onMessageActionRequested(Message message, Folder folder, MessageViewHolder holder);

        @Override
        default void onMessageSwiped(Message message, Folder folder, MessageViewHolder holder) {
            onMessageActionRequested(message, folder, holder);
        }
    }

    public interface ItemClickListener {
        void onMessageClicked(Message item, android.view.View view);

        void onMessageActionClicked(Message item, MessageViewHolder holder);
    }

    public interface MessageListListener {
        void onMessagesLoaded(ServerListResult<Message> messages, List<IncrementalLoadingTracker> trackers,
                List<OrganizationInfo> organizations);

        void onLoadFailed(ErrorResult errors);

        default void onSuccess(ServerListResult<Message> messages, List<IncrementalLoadingTracker> trackers,
                List<OrganizationInfo> organizations) {
            onMessagesLoaded(messages, trackers, organizations);
        }

        default void onError(ErrorResult errors) {
            onLoadFailed(errors);
        }
    }

    public interface MessageDetailListener {
        void onMessageLoaded(Message message);

        void onError(ErrorResult errorResult);

        default void onSuccess(Message message) {
            onMessageLoaded(message);
        }
    }

    /** Told how an action on a message ended; an implementation answers onError or onFailure. */
    public interface MessageActionListener {
        void onSuccess(String response);

        default void onError(ErrorResult errorResult) {
            onFailure(errorResult);
        }

        default void onFailure(ErrorResult errorResult) {
            onError(errorResult);
        }
    }

    /** Told whether the server answered a status check with a yes (status 1) or a no. */
    public interface StatusResultListener {
        void onSuccess(String result);

        void onFailure(String result);

        void onError(ErrorResult errorResult);
    }

    /** Told the attachments of a message once they are loaded, or why they could not be. */
    public interface AttachmentListListener {
        void onAttachmentsLoaded(List<Attachment> attachments);

        void onAttachmentsFailed(ErrorResult errorResult);

        default void onSuccess(List<Attachment> attachments) {
            onAttachmentsLoaded(attachments);
        }

        default void onError(ErrorResult errorResult) {
            onAttachmentsFailed(errorResult);
        }
    }

    /** Told who may read a new message about the patient, or why that could not be loaded. */
    public interface MessageViewersListener {
        void onSuccess(GetMessageViewersResponse result);

        void onError(ErrorResult error);
    }

    /** Told of a link tapped in a message. */
    public interface LinkListener {
        void onLinkReceived(String link);
    }

    /**
     * @return Whether the messages screen shows the folders as inbox and sent tabs, its title
     * following the folder shown.
     */
    public static boolean isInboxTab() {
        return true;
    }

    /**
     * Loads a page of the folder for the current patient; a null page token asks for the first.
     */
    public static void loadMessages(Context context, Folder folder, String pageToken, MessageListListener listener) {
        String request = "<GetMessageListRequest>"
                + ResponseParser.element("Folder", folder == Folder.SENT ? "Sent" : "Inbox")
                + ResponseParser.element("PageToken", pageToken)
                + "</GetMessageListRequest>";
        send(context, "messages/messagelist", request, new MessageListResponseCallback(listener));
    }

    /**
     * Loads a message with its body; the server marks an inbox message read once it is opened.
     */
    public static void loadMessage(Context context, String messageId, boolean encrypted, String organizationId,
            MessageDetailListener listener) {
        String request = "<GetMessageDetailRequest>"
                + ResponseParser.element("MessageID", messageId)
                + ResponseParser.element("IsEncrypted", String.valueOf(encrypted))
                + ResponseParser.element("OrganizationID", organizationId)
                + "</GetMessageDetailRequest>";
        send(context, "messages/messagedetail", request, new MessageDetailCallback(listener));
    }

    /**
     * Removes the message from its folder on the server.
     */
    public static void performAction(Context context, Message message, Folder folder, MessageActionListener listener) {
        String request = "<DeleteMessageRequest>"
                + ResponseParser.element("MessageID", message.getMessageId())
                + ResponseParser.element("Folder", folder == Folder.SENT ? "Sent" : "Inbox")
                + "</DeleteMessageRequest>";
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(context, new ForwardingStringCallback(listener));
        serviceRequest.execute("messages/deletemessage", request, patientIndex());
    }

    /**
     * Loads the attachments of a message, with their bytes.
     */
    public static void loadAttachments(Context context, Message message, AttachmentListListener listener) {
        String request = "<GetMessageAttachmentsRequest>"
                + ResponseParser.element("MessageID", message.getMessageId())
                + ResponseParser.element("OrganizationID", message.getOrganization() == null ? null : message.getOrganization().getOrganizationId())
                + "</GetMessageAttachmentsRequest>";
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(context, new AttachmentListCallback(listener));
        serviceRequest.execute("messages/attachments", request, patientIndex());
    }

    /**
     * Loads who, besides the care team, may read a new message about the current patient.
     */
    public static void loadViewers(Context context, MessageViewersListener listener) {
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(context, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                GetMessageViewersResponse response = ResponseParser.parse(result, "GetMessageViewersResponse", GetMessageViewersResponse.class);
                if (response == null) {
                    listener.onError(new ErrorResult());
                } else {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError(error);
            }
        });
        serviceRequest.execute("messages/messageviewers", "<GetMessageViewersRequest></GetMessageViewersRequest>", patientIndex());
    }

    /**
     * Asks the server whether the message may still be answered; status 1 is a yes.
     */
    public static void checkReplyStatus(String messageId, OrganizationInfo organization, StatusResultListener listener) {
        String request = "<CheckMessageReplyRequest>"
                + ResponseParser.element("MessageID", messageId)
                + ResponseParser.element("OrganizationID", organization == null ? null : organization.getOrganizationId())
                + "</CheckMessageReplyRequest>";
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(new StatusResponseCallback(listener));
        serviceRequest.execute("messages/checkreply", request, patientIndex());
    }

    /**
     * Removes the inbox message on the server, once the user confirmed it.
     */
    public static void performAction(Message message, MessageActionListener listener) {
        performAction(MyChartManager.applicationContext, message, Folder.INBOX, listener);
    }

    private static void send(Context context, String path, String request, ResultCallback2<ServerResponse> callback) {
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(context, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) throws Throwable {
                callback.onSuccess(new ServerResponse(result));
            }

            @Override
            public void onError(ErrorResult error) throws Throwable {
                callback.onError(error);
            }
        });
        serviceRequest.execute(path, request, patientIndex());
    }

    private static int patientIndex() {
        PatientAccess patient = SessionUtil.getCurrentPatient();
        return patient == null ? 0 : patient.getPatientIndex();
    }
}
