package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * One billing account: its balance, payment plan and recent payments, with its statements, a
 * payment and the paperless billing sign-up a tap away.
 */
public class BillingDetailsActivity extends PostLoginMyChartActivity {

    private static final String EXTRA_ACCOUNT_ID = "BillingAccountID";
    private static final int REQUEST_PAYMENT = 1;
    private static final int REQUEST_PAPERLESS = 3;

    BillDetail billDetail;
    boolean dataLoaded;
    private String accountId;

    public static Intent makeIntent(Context context, String accountId) {
        return new Intent(context, BillingDetailsActivity.class).putExtra(EXTRA_ACCOUNT_ID, accountId);
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_billing_summary_title);
        setContentView(R.layout.wp_bil_details);
    }

    @Override
    protected void initializeContent() {
        accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        findViewById(R.id.wp_billing_details_paperless_button).setOnClickListener(new BillingDetailsPaperlessClickListener(this));
        findViewById(R.id.wp_billing_details_paperless_link).setOnClickListener(new PaperlessLinkClickListener(this));
        findViewById(R.id.wp_billing_details_statements).setOnClickListener(
                v -> startActivity(RecentStatementActivity.makeIntent(this, accountId)));
        findViewById(R.id.wp_billing_details_pay).setOnClickListener(v -> startActivityForResult(DeepLinkRouter.makeIntentForActivity(
                new WPAPIActivityIdentifier.BillingPayment(accountId, billDetail.getAccountDetails().getBalance().toPlainString()).deepLinkUrl(),
                null, this), REQUEST_PAYMENT));
    }

    @Override
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    protected void loadData() {
        BillDetailLoader.load(this, accountId, new BillingDetailsCallback(this));
    }

    void displayData() {
        BillSummary account = billDetail.getAccountDetails();
        ((TextView) findViewById(R.id.wp_billing_details_balance)).setText(getString(R.string.wp_billing_account_balance,
                account.getName(), ViewTextUtil.formatCurrency(account.getBalance())));
        findViewById(R.id.wp_billing_details_pay).setEnabled(account.getBalance() != null && account.getBalance().signum() > 0);
        PaymentPlan plan = billDetail.getPaymentPlan();
        TextView planView = findViewById(R.id.wp_billing_details_plan);
        planView.setVisibility(plan == null ? View.GONE : View.VISIBLE);
        if (plan != null) {
            planView.setText(getString(R.string.wp_billing_payment_plan, ViewTextUtil.formatCurrency(plan.getMonthlyAmount()),
                    ViewTextUtil.formatCurrency(plan.getRemainingAmount())));
        }
        ListView payments = findViewById(R.id.wp_billing_details_payments);
        payments.setAdapter(new RecentPaymentAdapter(this, R.layout.wp_bil_recent_payment_item, billDetail.getRecentPayments()));
    }

    void showError(ErrorResult result, boolean finishOnDismiss) {
        showErrorResult(result, finishOnDismiss);
    }

    void paperlessClick(View view) {
        startActivityForResult(new Intent(this, PaperlessSignupActivity.class), REQUEST_PAPERLESS);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PAYMENT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            dataLoaded = false;
            loadData();
        }
    }
}
