package epic.mychart.android.library.messages;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.brivitra.patientengagement.core.ui.BottomButton;

import java.io.IOException;
import java.io.OutputStream;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.DateFormatter;

/**
 * A message of a folder: sender, date, subject and body, loaded from the server when it is opened.
 * Subclasses give the folder's own actions.
 */
public abstract class MessageDetailFragment extends BaseFragment {
    static final String KEY_MESSAGE = ".messages.MessageService#KEY_MESSAGE";
    static final String KEY_MESSAGE_ID = ".messages.MessageService#KEY_MESSAGE_ID";
    static final String KEY_MESSAGE_ID_ENCRYPTED = ".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED";
    static final String KEY_ORGANIZATION_ID = "h2g_org_id";

    /** The messages screen, told what happened to a message here so that its list follows. */
    public interface Listener {
        void onMessageUpdated(Message message);

        void onMessageRemoved(Message message);

        void onMessageMoved(Message message, MessageListContract.Folder folder);
    }

    MessageListContract.Folder folder = MessageListContract.Folder.INBOX;
    Message currentMessage;
    View messageView;
    View contentView;
    View loadingView;
    Button replyButton;
    Attachment selectedAttachment;
    View attachmentsHeader;
    View attachmentProgress;
    TextView attachmentErrorText;
    boolean attachmentsLoaded;
    AttachmentAdapter attachmentAdapter;
    BottomButton bottomButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageView = inflater.inflate(R.layout.msg_detail_fragment, container, false);
        contentView = messageView.findViewById(R.id.wp_msg_detail_content);
        loadingView = messageView.findViewById(R.id.wp_msg_detail_loading);
        replyButton = messageView.findViewById(R.id.wp_msg_detail_reply);
        attachmentsHeader = messageView.findViewById(R.id.wp_message_body_attachments_header);
        attachmentProgress = messageView.findViewById(R.id.wp_message_body_attachments_progress);
        attachmentErrorText = messageView.findViewById(R.id.wp_message_body_attachments_error);
        messageView.findViewById(R.id.wp_msg_detail_action).setOnClickListener(v -> {
            if (currentMessage != null) {
                handleMessageAction(currentMessage);
            }
        });
        configureViews();
        return messageView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        Message message = args.getParcelable(KEY_MESSAGE);
        String id = message != null ? message.getMessageId() : args.getString(KEY_MESSAGE_ID);
        String organizationId = message != null && message.getOrganization() != null
                ? message.getOrganization().getOrganizationId() : args.getString(KEY_ORGANIZATION_ID);
        if (message != null) {
            showMessage(message);
        }
        contentView.setVisibility(message != null ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        MessageListContract.loadMessage(getContext(), id, args.getBoolean(KEY_MESSAGE_ID_ENCRYPTED, false),
                organizationId, new OrganizationCallback(this, message != null ? message.getOrganization() : null));
    }

    /** Brings the views up to date with the message just loaded: marks it opened and loads its attachments. */
    void updateViews() {
        loadingView.setVisibility(View.GONE);
        if (!isAdded() || currentMessage == null) {
            return;
        }
        onMessageOpened(currentMessage);
        loadAttachments(currentMessage);
    }

    /** Loads the message's attachments into its attachment strip, once. */
    void loadAttachments(Message message) {
        if (!message.hasAttachments() || attachmentsLoaded) {
            return;
        }
        attachmentAdapter = new AttachmentAdapter(message.getOrganization());
        attachmentsHeader.setVisibility(View.VISIBLE);
        attachmentProgress.setVisibility(View.VISIBLE);
        attachmentErrorText.setVisibility(View.VISIBLE);
        attachmentErrorText.setText("");
        MessageListContract.loadAttachments(getContext(), message, new AttachmentLoadCallback(this,
                message.getOrganization() != null && message.getOrganization().isExternal()));
    }

    /** Sets the views up before a message is shown. */
    protected void configureViews() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /** Acts on the message shown, e.g. removes it from the folder. */
    protected abstract void handleMessageAction(Message message);

    /** Called once the message has been loaded from the server. */
    protected void onMessageOpened(Message message) {
    }

    void showMessage(Message message) {
        currentMessage = message;
        ((TextView) messageView.findViewById(R.id.wp_msg_detail_subject)).setText(message.getSubject());
        ((TextView) messageView.findViewById(R.id.wp_msg_detail_from)).setText(message.getFrom());
        ((TextView) messageView.findViewById(R.id.wp_msg_detail_date)).setText(DateFormatter.format(getContext(), DateFormatter.parseDate(message.getDate()), DateFormatter.DateFormatStyle.MEDIUM_DATE_AND_TIME));
        ((TextView) messageView.findViewById(R.id.wp_msg_detail_body)).setText(message.getBody());
    }

    /**
     * Saves the attachment last opened into the folder the user picked.
     */
    void saveAttachment(Uri targetFolderUri) {
        Context context = getContext();
        if (context == null || selectedAttachment == null) {
            return;
        }
        DocumentFile folderFile = DocumentFile.fromTreeUri(context, targetFolderUri);
        DocumentFile file = folderFile == null ? null
                : folderFile.createFile(selectedAttachment.getMimeType(), selectedAttachment.getFileName());
        if (file == null) {
            return;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(file.getUri())) {
            if (out != null) {
                out.write(selectedAttachment.getContent());
            }
        } catch (IOException e) {
            displayOkAlertForFragment(R.string.wp_generic_servererror, R.string.wp_generic_alert_title, false);
        }
    }
}
