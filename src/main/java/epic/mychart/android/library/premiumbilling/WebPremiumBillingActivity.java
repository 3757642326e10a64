package epic.mychart.android.library.premiumbilling;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.PremiumBillingAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The insurance invoices of an account, shown by the organisation's web pages (web mode
 * "PremiumBilling").
 */
public class WebPremiumBillingActivity extends JavaScriptWebViewActivity {

    private static final String EXTRA_ACCOUNT_ID = "accountId";

    /**
     * The invoices of the alert's account.
     */
    public static Intent makeIntent(Context context, PremiumBillingAlert alert) {
        return new Intent(context, WebPremiumBillingActivity.class).putExtra(EXTRA_ACCOUNT_ID, alert.getAccountId());
    }

    @Override
    protected void loadWebContent() {
        setTitle(title);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        title = SpringboardItem.PREMIUM_BILLING.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        List<Parameter> parameters = new ArrayList<>();
        String accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID);
        if (accountId != null) {
            parameters.add(new Parameter("account", accountId));
        }
        launchWebView("PremiumBilling", parameters, true);
    }
}
