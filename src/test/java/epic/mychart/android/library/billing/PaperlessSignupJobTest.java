package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;

/**
 * Paperless billing sign-up: without a statement notice the organisation requires, the button
 * stays off; with the email notice the stand-in signs the account up, and the screen opened again
 * says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaperlessSignupJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void accountSignsUpForPaperlessBilling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        PaperlessSignupActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.wp_paperless_primary_checkbox)).setChecked(true);
        assertFalse(activity.findViewById(R.id.wp_paperless_signup_button).isEnabled());
        ((CheckBox) activity.findViewById(R.id.wp_paperless_secondary_checkbox)).setChecked(true);
        activity.findViewById(R.id.wp_paperless_signup_button).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        TextView status = open().findViewById(R.id.wp_paperless_status);
        assertEquals(app.getString(R.string.wp_billing_paperless_signedup), status.getText().toString());
    }

    private static PaperlessSignupActivity open() {
        PaperlessSignupActivity activity = Robolectric.buildActivity(PaperlessSignupActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.signupData == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
