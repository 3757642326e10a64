package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Writes a new message: a medical advice question to the care team (or to one provider), or a
 * customer service request. Once sent, the message list is told to refresh and the screen closes.
 */
public class ComposeActivity extends PostLoginMyChartActivity {

    static final String ACTION_MESSAGE_SENT = "epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT";
    private static final String EXTRA_MESSAGE_TYPE = "messageType";
    private static final String EXTRA_RECIPIENT_ID = "recipientId";
    private static final String EXTRA_RECIPIENT_ID_ENCRYPTED = "recipientIdEncrypted";
    private static final String EXTRA_ORGANIZATION = "organization";
    private static final String EXTRA_MESSAGE_INFO = "messageInfo";

    Message.MessageType messageType;
    boolean isSending;
    boolean trackSending = true;
    boolean sendFailedWithError;
    private EditText mSubjectField;
    private EditText mBodyField;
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
        setTitle(messageType == Message.MessageType.kMessageTypeCustomerService
                ? R.string.wp_compose_title_customerservice : R.string.wp_compose_title_medicaladvice);
        setContentView(R.layout.wp_scr_compose);
    }

    @Override
    protected void initializeContent() {
        TextView recipient = findViewById(R.id.wp_compose_recipient);
        OrganizationInfo organization = getIntent().getParcelableExtra(EXTRA_ORGANIZATION);
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            recipient.setText(R.string.wp_compose_to_customerservice);
        } else if (organization != null && !StringUtil.isNullOrWhiteSpace(organization.getOrganizationName())) {
            recipient.setText(getString(R.string.wp_compose_to_careteam_at, organization.getOrganizationName()));
        } else {
            recipient.setText(R.string.wp_compose_to_careteam);
        }
        mSubjectField = findViewById(R.id.wp_compose_subject);
        mBodyField = findViewById(R.id.wp_compose_body);
        mSendButton = findViewById(R.id.wp_compose_send);
        mSendButton.setOnClickListener(v -> send());
    }

    void send() {
        String subject = mSubjectField.getText().toString().trim();
        String body = mBodyField.getText().toString().trim();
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
        String request = "<SendMessageRequest>"
                + ResponseParser.element("PatientIndex", String.valueOf(patient == null ? 0 : patient.getPatientIndex()))
                + ResponseParser.element("MessageType", messageType == Message.MessageType.kMessageTypeCustomerService
                        ? "CustomerService" : "MedicalAdvice")
                + ResponseParser.element("RecipientID", intent.getStringExtra(EXTRA_RECIPIENT_ID))
                + ResponseParser.element("RecipientIDEncrypted", String.valueOf(intent.getBooleanExtra(EXTRA_RECIPIENT_ID_ENCRYPTED, false)))
                + ResponseParser.element("OrganizationID", organization == null ? null : organization.getOrganizationId())
                + ResponseParser.element("MessageInfo", intent.getStringExtra(EXTRA_MESSAGE_INFO))
                + ResponseParser.element("Subject", subject)
                + ResponseParser.element("Body", body)
                + "</SendMessageRequest>";
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(this, new SendMessageCallback(this));
        serviceRequest.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        serviceRequest.send("messages/sendmessage", request);
    }

    void onSendFailed() {
        isSending = false;
        mSendButton.setEnabled(true);
        Toast.makeText(this, R.string.wp_compose_send_failed, Toast.LENGTH_LONG).show();
    }
}
