package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * Writing to a recipient the server lists, answering an inbox message, and a message without a
 * subject: what lands in the stand-in's sent folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposeReplyJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void questionGoesToTheRecipientPickedFromTheServersList() throws Exception {
        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class,
                ComposeActivity.createIntent(mApp, Message.MessageType.kMessageTypeMedicalAdvice)).setup().get();
        Spinner recipients = activity.findViewById(R.id.wp_compose_choice_list);
        await(() -> recipients.getVisibility() == View.VISIBLE);
        assertEquals(3, recipients.getAdapter().getCount());
        assertEquals("Lee Park, DPT", recipients.getAdapter().getItem(1).toString());
        recipients.setSelection(1);
        send(activity, "Knee exercises", "Which exercises are safe?");
        String sent = sentFolder();
        assertTrue(sent.contains("<Subject>Knee exercises</Subject>"));
        assertTrue(sent.contains("<To>Lee Park, DPT</To>"));
    }

    @Test
    public void replyToAnInboxMessageLandsInTheSentFolder() throws Exception {
        MessagesActivity detail = Robolectric.buildActivity(MessagesActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://messages?mid=M100", null, mApp)).setup().get();
        TextView body = detail.findViewById(R.id.wp_msg_detail_body);
        await(() -> body.getText().length() > 0);
        detail.findViewById(R.id.wp_msg_detail_reply).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertNotNull(reply);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, reply).setup().get();
        await(() -> compose.findViewById(R.id.wp_compose_send).isEnabled());
        assertEquals("RE: Your lab results are ready",
                ((EditText) compose.findViewById(R.id.wp_compose_subject)).getText().toString());
        send(compose, null, "Thank you, doctor.");
        String sent = sentFolder();
        assertTrue(sent.contains("<Subject>RE: Your lab results are ready</Subject>"));
        assertTrue(sent.contains("<To>Dr. Anna Patel</To>"));
    }

    @Test
    public void askingAQuestionOpensComposeForThePatientsOrganization() {
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class,
                MessagesActivity.putAskQuestion(DeepLinkRouter.makeIntentForActivity("messages", null, mApp))).setup().get();
        await(() -> shadowOf(messages).peekNextStartedActivity() != null);
        assertEquals(ComposeActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageWithoutSubjectIsNotSent() throws Exception {
        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class,
                ComposeActivity.createIntent(mApp, Message.MessageType.kMessageTypeCustomerService)).setup().get();
        ((EditText) activity.findViewById(R.id.wp_compose_body)).setText("My bill looks wrong.");
        activity.findViewById(R.id.wp_compose_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.wp_compose_missing_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(sentFolder().contains("My bill"));
    }

    private void send(ComposeActivity activity, String subject, String body) {
        if (subject != null) {
            ((EditText) activity.findViewById(R.id.wp_compose_subject)).setText(subject);
        }
        ((EditText) activity.findViewById(R.id.wp_compose_body)).setText(body);
        activity.findViewById(R.id.wp_compose_send).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The signed-in person's sent folder, as the stand-in lists it. */
    private String sentFolder() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.url + "messages/messagelist?PatientIndex=0").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "MyChart tok");
        connection.setDoOutput(true);
        connection.getOutputStream().write("<GetMessageListRequest><Folder>Sent</Folder></GetMessageListRequest>".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
