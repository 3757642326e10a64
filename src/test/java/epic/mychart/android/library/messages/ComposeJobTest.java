package epic.mychart.android.library.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import org.junit.After;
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
import epic.mychart.android.library.api.classes.WPAPIApplication;

/**
 * Asking a provider of the care team a question: the server stand-in takes the message, the screen
 * says it was sent and closes once that is dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposeJobTest {
    private OrgServerStandIn mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void questionToCareTeamProviderIsSent() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        mServer.signIn(app);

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
