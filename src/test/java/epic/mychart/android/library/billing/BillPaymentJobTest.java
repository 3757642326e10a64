package epic.mychart.android.library.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * Paying $100 of the $245.50 due on jsmith's account with a stored card: a wrong security code is
 * declined, the right one leaves $145.50 on the server stand-in's account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillPaymentJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void billPaidLowersTheBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = DeepLinkRouter.makeIntentForActivity(
                new WPAPIActivityIdentifier.BillingPayment("p1", "245.50").deepLinkUrl(), null, app);
        BillPaymentActivity activity = Robolectric.buildActivity(BillPaymentActivity.class, intent).setup().get();
        waitFor(() -> activity.storedCardsLoaded);

        ((Spinner) activity.findViewById(R.id.wp_billpay_amount_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText amount = activity.findViewById(R.id.wp_billpay_amount_field);
        amount.setText("10000");
        amount.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pay(activity, "999").contains(activity.getString(R.string.wp_billing_paymentdeclined)));
        assertTrue(pay(activity, "123").contains("$145.50"));
    }

    private static String pay(BillPaymentActivity activity, String securityCode) {
        ((EditText) activity.findViewById(R.id.wp_billpay_security_code)).setText(securityCode);
        activity.findViewById(R.id.wp_billpay_pay_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer, not the progress shown while the payment is sent (a ProgressDialog is an AlertDialog too).
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
        answer.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
