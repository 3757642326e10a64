package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.AndroidKeyStoreStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.utilities.KeyStoreHelper;

/**
 * The fingerprint login prompt for the organisation: a finger that does not match shows the error
 * and keeps the prompt open; the enrolled finger unlocks the organisation's key and signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintLoginDialogJobTest {

    @Test
    public void wrongFingerIsShownThenTheRightOneSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        WebServer server = WebServer.getWebServer(app);
        AndroidKeyStoreStandIn.install();
        KeyStoreHelper.generateKey(KeyStoreHelper.getPrimaryKeyAlias(server.getOrganizationId()), false, app);
        FingerprintManager fingerprintManager = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager reader = Shadow.extract(fingerprintManager);
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);

        List<String> events = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FingerprintLoginDialogFragment dialog = FingerprintLoginDialogFragment.newInstance(activity, server, null);
        dialog.setListener(new FingerprintLoginDialogFragment.FingerprintListener() {
            public void onAuthenticated() { events.add("authenticated"); }
            public void onDismissed(boolean disabled) { events.add("dismissed " + disabled); }
            public void onUserCancelled() { events.add("cancelled"); }
            public void onIncorrectFingerprint() { events.add("incorrect"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "fingerprint");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), dialog.getDialog().isShowing());

        reader.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("incorrect"), events);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.wp_fingerprint_login_error_reading).getVisibility());

        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("incorrect", "authenticated"), events);
        assertFalse(dialog.isAdded());
    }
}
