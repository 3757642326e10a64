package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;


import java.util.HashMap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The organisation's mobile payment page (web mode "billpay") in a web view: a visit's copay (csn)
 * or the card of a refill (billing provider and the card already chosen). The page ends the
 * workflow with a moworkflow query parameter; "paid" returns RESULT_OK with success and, where the
 * page names it, the card used (SelectedCard).
 */
public class WebBillPaymentActivity extends PostLoginMyChartActivity {
    private static final String PARAMS_KEY = "epic.mychart.android.library.billing.WebBillPaymentActivity#params";

    private WebView webView;
    private View loadingContainer;

    public static Intent makeIntent(Context context, String csn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("csn", csn);
        return makeIntent(context, params);
    }

    public static Intent createIntent(Context context, String billingProviderId, String creditCardId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("billingproviderid", billingProviderId);
        params.put("cardid", creditCardId);
        return makeIntent(context, params);
    }

    private static Intent makeIntent(Context context, HashMap<String, String> params) {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_web_view_with_loader);
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void initializeContent() {
        webView = findViewById(R.id.WebView_WebView);
        loadingContainer = findViewById(R.id.Loading_Container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PaymentWebViewClient(this));

        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra(PARAMS_KEY);
        if (params != null) {
            // A parameter without a value is not sent.
            params.values().removeIf(""::equals);
        }
        String url = SessionUtil.getSessionPageUrl("billpay", params);
        if (url == null) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingContainer.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * @return True when the URI ends the payment workflow; the screen then closes.
     */
    boolean handleWorkflowUri(Uri uri) {
        String workflow = uri.isHierarchical() ? uri.getQueryParameter("moworkflow") : null;
        if (workflow == null) {
            return false;
        }
        if (workflow.equalsIgnoreCase("paid")) {
            Intent data = new Intent();
            data.putExtra("success", true);
            if (uri.getQueryParameter("cardid") != null) {
                data.putExtra("SelectedCard", new CreditCard(Integer.parseInt(uri.getQueryParameter("cardid")),
                        uri.getQueryParameter("cardtype"), uri.getQueryParameter("lastfour"),
                        uri.getQueryParameter("expmonth"), uri.getQueryParameter("expyear")));
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        return true;
    }

    /**
     * Hides the loading indicator once a page is shown and ends the workflow on its closing URL.
     */
    static class PaymentWebViewClient extends WebViewClient {
        final WebBillPaymentActivity activity;

        PaymentWebViewClient(WebBillPaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return activity.handleWorkflowUri(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.loadingContainer.setVisibility(View.GONE);
        }
    }
}
