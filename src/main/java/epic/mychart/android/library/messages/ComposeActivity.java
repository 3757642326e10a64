package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;

/**
 * Writes a new message: a medical advice question to the care team (to one provider, or to a
 * recipient picked from the list the server offers), a customer service request, or a reply to a
 * message. Once sent, the message list is told to refresh and the screen closes.
 */
public class ComposeActivity extends PostLoginMyChartActivity implements MessageViewersDialog.OnViewersSelectedListener {

    static final String ACTION_MESSAGE_SENT = "epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT";
    private static final String EXTRA_MESSAGE_TYPE = "messageType";
    private static final String EXTRA_RECIPIENT_ID = "recipientId";
    private static final String EXTRA_RECIPIENT_ID_ENCRYPTED = "recipientIdEncrypted";
    private static final String EXTRA_ORGANIZATION = "organization";
    private static final String EXTRA_MESSAGE_INFO = "messageInfo";
    private static final String EXTRA_ORIGINAL_MESSAGE = "originalMessage";

    /**
     * What a question is asked about; recipients offered for it carry it along.
     */
    static class RecipientContext {
        private final String mId;

        RecipientContext(String id) {
            mId = id;
        }

        String getId() {
            return mId;
        }

        boolean isValid() {
            return !StringUtil.isNullOrWhiteSpace(mId);
        }
    }

    Message.MessageType messageType;
    boolean isSending;
    boolean trackSending = true;
    boolean sendFailedWithError;
    boolean settingsLoaded;
    boolean recipientsLoaded;
    ArrayList<MessageRecipient> recipients = new ArrayList<>();
    RecipientContext recipientContext;
    ArrayList<Category> subjectCategories = new ArrayList<>();
    ArrayList<CustomerServiceTopic> topics = new ArrayList<>();
    Message originalMessage;
    EditText messageBodyField;
    View singleTopicView;
    ArrayList<MessageViewer> viewers = new ArrayList<>();
    GetMessageViewersResponse.MessageViewerSetting viewerSetting;
    GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    String userWpr;
    String patientWpr;
    ArrayList<MessageViewer> viewerRecipients = new ArrayList<>();
    ArrayList<MessageViewer> initialViewerRecipients = new ArrayList<>();
    TextView viewersView;
    private AttachmentSettings mAttachmentSettings;
    private final ArrayList<Attachment> mAttachments = new ArrayList<>();
    private EditText mSubjectField;
    private Spinner mChoiceList;
    private Button mSendButton;

    /**
     * A medical advice question to the given provider.
     */
    public static Intent makeIntent(Context context, IMessagesComponentAPI.IMessageProvider provider) {
        PEOrganizationInfo organization = provider.getPEOrganizationForMessage();
        Intent intent = createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice, organization == null ? null
                : new OrganizationInfo(organization.getOrganizationID(), organization.getOrganizationName(), organization.isExternal()));
        intent.putExtra(EXTRA_RECIPIENT_ID, provider.getId());
        intent.putExtra(EXTRA_RECIPIENT_ID_ENCRYPTED, provider.isIdEncrypted());
        return intent;
    }

    /**
     * A customer service request carrying the message details a web page handed over.
     */
    public static Intent makeIntentWithMessageInfo(Context context, String messageInfo) {
        Intent intent = createIntent(context, Message.MessageType.kMessageTypeCustomerService);
        intent.putExtra(EXTRA_MESSAGE_INFO, messageInfo);
        return intent;
    }

    /**
     * A reply to the given message of the inbox.
     */
    public static Intent makeReplyIntent(Context context, Message original) {
        Intent intent = createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice, original.getOrganization());
        intent.putExtra(EXTRA_ORIGINAL_MESSAGE, original);
        return intent;
    }

    public static Intent makeIntentWithMessageType(Context context, Message.MessageType messageType) {
        return createIntent(context, messageType);
    }

    public static Intent createIntent(Context context, Message.MessageType messageType) {
        return createIntent(context, messageType, null);
    }

    public static Intent createIntent(Context context, Message.MessageType messageType, OrganizationInfo organization) {
        Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        intent.putExtra(EXTRA_ORGANIZATION, organization);
        return intent;
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = (Message.MessageType) getIntent().getSerializableExtra(EXTRA_MESSAGE_TYPE);
        if (messageType == null) {
            messageType = Message.MessageType.kMessageTypeMedicalAdvice;
        }
        originalMessage = getIntent().getParcelableExtra(EXTRA_ORIGINAL_MESSAGE);
        if (originalMessage != null) {
            setTitle(R.string.wp_compose_title_reply);
        } else {
            setTitle(messageType == Message.MessageType.kMessageTypeCustomerService
                    ? R.string.wp_compose_title_customerservice : R.string.wp_compose_title_medicaladvice);
        }
        setContentView(R.layout.wp_scr_compose);
    }

    @Override
    protected void initializeContent() {
        TextView recipient = findViewById(R.id.wp_compose_recipient);
        OrganizationInfo organization = getIntent().getParcelableExtra(EXTRA_ORGANIZATION);
        if (originalMessage != null) {
            recipient.setText(getString(R.string.wp_compose_to_reply, originalMessage.getFrom()));
        } else if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            recipient.setText(R.string.wp_compose_to_customerservice);
        } else if (organization != null && !StringUtil.isNullOrWhiteSpace(organization.getOrganizationName())) {
            recipient.setText(getString(R.string.wp_compose_to_careteam_at, organization.getOrganizationName()));
        } else {
            recipient.setText(R.string.wp_compose_to_careteam);
        }
        mSubjectField = findViewById(R.id.wp_compose_subject);
        messageBodyField = findViewById(R.id.wp_compose_body);
        mChoiceList = findViewById(R.id.wp_compose_choice_list);
        singleTopicView = findViewById(R.id.wp_compose_single_topic);
        viewersView = findViewById(R.id.wp_compose_viewers);
        viewersView.setOnClickListener(v -> MessageViewersDialog.newInstance(viewers, viewerRecipients,
                confidentialitySetting == null ? GetMessageViewersResponse.ConfidentialitySetting.NO : confidentialitySetting)
                .show(getSupportFragmentManager(), "viewers"));
        mSendButton = findViewById(R.id.wp_compose_send);
        mSendButton.setOnClickListener(new ComposeButtonClickListener(this));
        PatientAccess patient = SessionUtil.getCurrentPatient();
        int patientIndex = patient == null ? 0 : patient.getPatientIndex();
        if (originalMessage != null) {
            // A reply keeps the subject of the message it answers; the server gives its settings.
            mSubjectField.setText(getString(R.string.wp_compose_reply_subject, originalMessage.getSubject()));
            mSendButton.setEnabled(false);
            ServiceRequest<String> request = new ServiceRequest<>(this, new ReplySettingsCallback(this));
            request.execute("messages/replysettings", "<GetMessageReplySettingsRequest>"
                    + ResponseParser.element("MessageID", originalMessage.getMessageId())
                    + "</GetMessageReplySettingsRequest>", patientIndex);
        } else if (messageType == Message.MessageType.kMessageTypeMedicalAdvice
                && getIntent().getStringExtra(EXTRA_RECIPIENT_ID) == null) {
            // No provider was chosen: the server lists whom the question can go to.
            mSendButton.setEnabled(false);
            ServiceRequest<String> request = new ServiceRequest<>(this, new MedicalAdviceRecipientsCallback(this));
            request.execute("messages/medicaladvicerecipients", "<GetMedicalAdviceRecipientsRequest>"
                    + ResponseParser.element("OrganizationID", organization == null ? null : organization.getOrganizationId())
                    + "</GetMedicalAdviceRecipientsRequest>", patientIndex);
        }
        if (originalMessage == null && !SessionUtil.isViewingSelf()) {
            // Writing for someone else: the people who share the patient's record may read it too.
            MessageListContract.loadViewers(this, new MessageViewersCallback(this, this));
        }
    }

    /**
     * Shows who will be able to read the message.
     */
    void displayViewers() {
        viewersView.setText(getString(R.string.wp_compose_viewers, MessageUtils.buildViewerNames(this, viewerRecipients)));
        viewersView.setVisibility(viewers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewersSelected(ArrayList<MessageViewer> selectedViewers) {
        viewerRecipients = selectedViewers;
        displayViewers();
    }

    void onComposeButtonClicked() {
        send();
    }

    void setAttachmentSettings(AttachmentSettings settings) {
        mAttachmentSettings = settings;
    }

    /**
     * Shows the recipients the server offered as the choices of the list.
     */
    void refreshRecipients() {
        mChoiceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, recipients));
        mChoiceList.setVisibility(recipients.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the customer service topics as the choices of the list.
     */
    void displayTopics() {
        mChoiceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, topics));
        mChoiceList.setVisibility(View.VISIBLE);
    }

    void onRecipientsLoaded() {
        updateLoadingState();
    }

    /**
     * The message can be sent once what the screen waits for has come.
     */
    void updateLoadingState() {
        boolean loaded = originalMessage != null ? settingsLoaded
                : messageType != Message.MessageType.kMessageTypeMedicalAdvice || recipientsLoaded
                || getIntent().getStringExtra(EXTRA_RECIPIENT_ID) != null;
        mSendButton.setEnabled(loaded && !isSending);
    }

    /**
     * Tells the user the screen could not load; with finish set, the screen closes after that.
     */
    void handleLoadError(ErrorResult error, boolean finish) {
        DialogHelper.showAlert(this, 0, R.string.wp_generic_servererror, 0, finish ? new DialogHelper.DialogEventListener() {
            @Override
            public void onButtonClick(android.content.DialogInterface dialog, int which) {
            }

            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                finish();
            }
        } : null);
    }

    /**
     * Reads an attachment the user picked; null when it can't be read.
     */
    Attachment loadAttachment(epic.mychart.android.library.customobjects.AttachmentSource source) {
        return source.load(this);
    }

    void onAttachmentLoaded(Attachment attachment) {
        if (attachment == null) {
            Toast.makeText(this, R.string.wp_compose_attachment_failed, Toast.LENGTH_LONG).show();
        } else if (mAttachmentSettings != null && mAttachmentSettings.isAllowed()
                && mAttachments.size() < mAttachmentSettings.getMaxCount()) {
            mAttachments.add(attachment);
        }
    }

    void send() {
        String subject = mSubjectField.getText().toString().trim();
        String body = messageBodyField.getText().toString().trim();
        if (subject.isEmpty() || body.isEmpty()) {
            Toast.makeText(this, R.string.wp_compose_missing_fields, Toast.LENGTH_LONG).show();
            return;
        }
        if (isSending) {
            return;
        }
        isSending = true;
        mSendButton.setEnabled(false);
        Intent intent = getIntent();
        OrganizationInfo organization = intent.getParcelableExtra(EXTRA_ORGANIZATION);
        PatientAccess patient = SessionUtil.getCurrentPatient();
        String recipientId = intent.getStringExtra(EXTRA_RECIPIENT_ID);
        String contextId = null;
        Object choice = mChoiceList.getVisibility() == View.VISIBLE ? mChoiceList.getSelectedItem() : null;
        if (choice instanceof MessageRecipient) {
            recipientId = ((MessageRecipient) choice).getId();
            contextId = ((MessageRecipient) choice).getContextId();
        }
        if (originalMessage != null) {
            ServiceRequest<String> serviceRequest = new ServiceRequest<>(this, new SendMessageCallback(this));
            serviceRequest.execute("messages/sendreply", "<SendReplyRequest>"
                    + ResponseParser.element("OriginalMessageID", originalMessage.getMessageId())
                    + ResponseParser.element("Subject", subject)
                    + ResponseParser.element("Body", body)
                    + "</SendReplyRequest>", patient == null ? 0 : patient.getPatientIndex());
            return;
        }
        String request = "<SendMessageRequest>"
                + ResponseParser.element("PatientIndex", String.valueOf(patient == null ? 0 : patient.getPatientIndex()))
                + ResponseParser.element("MessageType", messageType == Message.MessageType.kMessageTypeCustomerService
                        ? "CustomerService" : "MedicalAdvice")
                + ResponseParser.element("RecipientID", recipientId)
                + ResponseParser.element("ContextID", contextId)
                + ResponseParser.element("TopicID", choice instanceof CustomerServiceTopic ? ((CustomerServiceTopic) choice).getId() : null)
                + ResponseParser.element("RecipientIDEncrypted", String.valueOf(intent.getBooleanExtra(EXTRA_RECIPIENT_ID_ENCRYPTED, false)))
                + ResponseParser.element("OrganizationID", organization == null ? null : organization.getOrganizationId())
                + ResponseParser.element("MessageInfo", intent.getStringExtra(EXTRA_MESSAGE_INFO))
                + ResponseParser.element("Subject", subject)
                + ResponseParser.element("Body", body)
                + viewersElement()
                + "</SendMessageRequest>";
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(this, new SendMessageCallback(this));
        serviceRequest.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        serviceRequest.send("messages/sendmessage", request);
    }

    private String viewersElement() {
        if (viewers.isEmpty()) {
            return "";
        }
        StringBuilder ids = new StringBuilder("<Viewers>");
        for (MessageViewer viewer : viewerRecipients) {
            ids.append(ResponseParser.element("ObjectID", viewer.getObjectId()));
        }
        return ids.append("</Viewers>").toString();
    }

    void onSendFailed() {
        isSending = false;
        mSendButton.setEnabled(true);
        Toast.makeText(this, R.string.wp_compose_send_failed, Toast.LENGTH_LONG).show();
    }
}
