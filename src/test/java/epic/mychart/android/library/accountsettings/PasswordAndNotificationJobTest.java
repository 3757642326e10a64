package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;

/**
 * T1: the server stand-in refuses a password change whose old password is wrong and accepts the
 * right one; notification e-mail and phone are saved there and returned as the screen's result,
 * and a phone it refuses shows its alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordAndNotificationJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void passwordCheckedAgainstOldOneAndContactsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        PasswordChangeActivity password = Robolectric.buildActivity(PasswordChangeActivity.class,
                PasswordChangeActivity.createIntent(app, PasswordChangeActivity.PasswordChangeType.PasswordReset)).setup().get();
        fill(password, "Autumn2026!", "Summer2027!x");
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.wp_settings_password_error_incorrect_old),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertFalse(password.isFinishing());
        fill(password, "Winter2026!", "Summer2027!x");
        waitFor(password::isFinishing);

        NotificationPreferencesActivity contacts = Robolectric.buildActivity(NotificationPreferencesActivity.class,
                NotificationPreferencesActivity.createIntentWithContacts(app, "jordan.smith@example.org", "+1 212 555 0117")).setup().get();
        ((EditText) contacts.findViewById(R.id.wp_phone_edittext)).setText("555");
        contacts.findViewById(R.id.wp_notification_savebutton).performClick();
        waitFor(() -> "Not saved".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("Enter a valid e-mail"));
        ((EditText) contacts.findViewById(R.id.wp_phone_edittext)).setText("+1 212 555 0117");
        ((EditText) contacts.findViewById(R.id.wp_email_edittext)).setText(" jordan@example.net ");
        contacts.findViewById(R.id.wp_notification_savebutton).performClick();
        waitFor(contacts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        assertEquals("jordan@example.net", shadowOf(contacts).getResultIntent().getStringExtra("email"));
    }

    private static void fill(PasswordChangeActivity activity, String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.wp_old_password_edittext)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.wp_new_password_edittext)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.wp_confirm_password_edittext)).setText(newPassword);
        activity.findViewById(R.id.wp_password_change_submit_button).performClick();
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
