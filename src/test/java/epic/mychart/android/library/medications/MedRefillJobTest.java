package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F8: from the medications list (the "medications" link) a medication's refill is requested at a
 * chosen pharmacy, and the stand-in records it; without a pharmacy the request is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedRefillJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextProvider.get().setPersonList(WebServer.getWebServer(app), SessionUtil.getCurrentUser(), Arrays.asList(
                new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Arrays.asList("MEDICATIONS"), null, false, null)));
    }

    @Test
    public void refillIsRequestedAtTheChosenPharmacy() {
        MedRefillActivity refill = openRefill();
        ((View) refill.findViewById(R.id.medicationrefill_pharmacyName).getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView pharmacies = dialog.findViewById(R.id.medicationpharmacylist_list);
        pharmacies.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Broadway Drugs", ((TextView) refill.findViewById(R.id.medicationrefill_pharmacyName)).getText().toString());

        refill.findViewById(R.id.medicationrefill_requestButton).performClick();
        waitFor(refill::isFinishing);
        Intent back = shadowOf(refill).getNextStartedActivity();
        assertEquals(MedicationsActivity.class.getName(), back.getComponent().getClassName());

        // The list read again from the stand-in shows the recorded request.
        FragmentActivity list = Robolectric.buildActivity(MedicationsActivity.class, back).setup().get();
        ListView rows = list.findViewById(R.id.wp_scr_list);
        waitFor(() -> rows.getAdapter() != null);
        assertTrue(rows.getAdapter().getItem(0).toString(), rows.getAdapter().getItem(0).toString().contains("Refill requested at Broadway Drugs"));
    }

    @Test
    public void noPharmacyChosenSendsNothing() {
        MedRefillActivity refill = openRefill();
        refill.findViewById(R.id.medicationrefill_requestButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refill.getString(R.string.wp_medicationrefill_pharmacyRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(refill.isFinishing());
    }

    /** Opens the medications link, waits for the list and taps its first medication. */
    private MedRefillActivity openRefill() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DeepLinkRouter.makeIntentForActivity(new WPAPIActivityIdentifier.Medications().deepLinkUrl(), null, app);
        Activity host;
        try {
            host = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ListView rows = host.findViewById(R.id.wp_scr_list);
        waitFor(() -> rows.getAdapter() != null);
        rows.performItemClick(null, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MedRefillActivity.class.getName(), next.getComponent().getClassName());
        MedRefillActivity refill = Robolectric.buildActivity(MedRefillActivity.class, next).setup().get();
        View body = refill.findViewById(R.id.medicationrefill_body);
        waitFor(() -> body.getVisibility() == View.VISIBLE);
        return refill;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
