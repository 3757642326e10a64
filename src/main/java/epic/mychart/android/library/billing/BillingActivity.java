package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * The billing summary (billing/summary link): each billing account with its balance and a way to
 * pay it, and the paperless billing sign-up.
 */
public class BillingActivity extends PostLoginMyChartActivity {

    private static final int REQUEST_PAYMENT = 1;
    private static final int REQUEST_PAPERLESS = 3;

    BillingAccountsSummary accountsSummary;
    boolean dataLoaded;
    private LinearLayout accountsList;

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_billing_summary_title);
        setContentView(R.layout.wp_bil_summary);
    }

    @Override
    protected void initializeContent() {
        accountsList = findViewById(R.id.wp_billing_accounts);
        findViewById(R.id.wp_billing_paperless_button).setOnClickListener(new PaperlessSignupClickListener(this));
    }

    @Override
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    protected void loadData() {
        BillingAccountsCallback callback = new BillingAccountsCallback(this);
        ServiceRequest<String> request = new ServiceRequest<>(this, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                BillingAccountsSummary summary = ResponseParser.parse(xml, "GetBillingAccountsResponse", BillingAccountsSummary.class);
                if (summary == null) {
                    callback.onError(null);
                } else {
                    callback.onSuccess(summary);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                callback.onError(error);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("billing/billingaccounts", "<GetBillingAccountsRequest/>");
    }

    void displayData() {
        accountsList.removeAllViews();
        for (BillSummary account : accountsSummary.getAccounts()) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(this);
            label.setText(getString(R.string.wp_billing_account_balance, account.getName(),
                    ViewTextUtil.formatCurrency(account.getBalance())));
            label.setOnClickListener(v -> startActivityForResult(BillingDetailsActivity.makeIntent(this, account.getAccountId()), REQUEST_PAYMENT));
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (account.getBalance() != null && account.getBalance().signum() > 0) {
                Button pay = new Button(this);
                pay.setText(R.string.wp_billing_pay);
                pay.setOnClickListener(v -> startActivityForResult(DeepLinkRouter.makeIntentForActivity(
                        new WPAPIActivityIdentifier.BillingPayment(account.getAccountId(), account.getBalance().toPlainString()).deepLinkUrl(),
                        null, this), REQUEST_PAYMENT));
                row.addView(pay);
            }
            accountsList.addView(row);
        }
    }

    void showError(ErrorResult result, boolean finishOnDismiss) {
        showErrorResult(result, finishOnDismiss);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A payment made or a paperless sign-up changes what the summary shows.
        if ((requestCode == REQUEST_PAYMENT || requestCode == REQUEST_PAPERLESS) && resultCode == Activity.RESULT_OK) {
            dataLoaded = false;
            loadData();
        }
    }
}
