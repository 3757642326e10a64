package epic.mychart.android.library.billing;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Confirms a payment made with a card: its confirmation number and what is left to pay, from the
 * "ConfirmationDetails" PaymentResponse and the "CreditCard" of its intent.
 */
public class PaymentConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentResponse response = (PaymentResponse) getIntent().getSerializableExtra("ConfirmationDetails");
        CreditCard card = getIntent().getParcelableExtra("CreditCard");
        TextView view = new TextView(this);
        if (response != null) {
            view.setText(getString(R.string.wp_billing_paymentconfirmation, response.getConfirmationNumber(),
                    card == null ? "" : card.getLastFourDigits(),
                    response.getRemainingBalance() == null ? "" : ViewTextUtil.formatCurrency(response.getRemainingBalance())));
        }
        setContentView(view);
    }
}
