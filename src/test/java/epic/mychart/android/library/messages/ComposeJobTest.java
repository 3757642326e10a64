package epic.mychart.android.library.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;

/**
 * Asking a provider of the care team a question: the server stand-in takes the message, the screen
 * says it was sent and closes once that is dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposeJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void questionToCareTeamProviderIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class,
                ComposeActivity.makeIntent(app, provider("PROV1"))).setup().get();
        ((EditText) activity.findViewById(R.id.wp_compose_subject)).setText("Refill question");
        ((EditText) activity.findViewById(R.id.wp_compose_body)).setText("Can I take it with food?");
        activity.findViewById(R.id.wp_compose_send).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        sent.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static IMessagesComponentAPI.IMessageProvider provider(String id) {
        return new IMessagesComponentAPI.IMessageProvider() {
            public String getId() { return id; }
            public String getPcpType() { return null; }
            public boolean isPcp() { return true; }
            public String getPhotoUrl() { return null; }
            public Date getOutOfContactEndDate() { return null; }
            public PEOrganizationInfo getPEOrganizationForMessage() { return null; }
            public boolean isIdEncrypted() { return false; }
        };
    }
}
