package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.ArrayList;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * A billing account's statements, unread ones in bold; opening one marks it viewed on the server
 * and shows its document.
 */
public class RecentStatementActivity extends PostLoginMyChartActivity {

    private static final String EXTRA_ACCOUNT_ID = "BillingAccountID";

    ArrayList<Statement> statements;
    BillSummary accountDetails;
    String statementId;
    String documentId;
    int selectedIndex;
    Statement selectedStatement;
    private String accountId;

    public static Intent makeIntent(Context context, String accountId) {
        return new Intent(context, RecentStatementActivity.class).putExtra(EXTRA_ACCOUNT_ID, accountId);
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_billing_statements_title);
        setContentView(R.layout.wp_bil_statements);
    }

    @Override
    protected void initializeContent() {
        accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        ((ListView) findViewById(R.id.wp_billing_statements_list)).setOnItemClickListener(new StatementItemClickListener(this));
    }

    @Override
    protected boolean isDataLoaded() {
        return statements != null;
    }

    @Override
    protected void loadData() {
        BillDetailLoader.load(this, accountId, new RecentStatementDetailCallback(this));
    }

    void displayStatements() {
        ((ListView) findViewById(R.id.wp_billing_statements_list)).setAdapter(
                new StatementAdapter(this, R.layout.wp_bil_statement_item, statements, true));
    }

    void showError(ErrorResult result, boolean finishOnDismiss) {
        showErrorResult(result, finishOnDismiss);
    }

    /**
     * Marks the statement viewed, then shows its document; the list is read again so the statement
     * no longer shows as unread.
     */
    void openStatement(Statement statement) {
        statementId = statement.getStatementId();
        documentId = statement.getDocumentId();
        ServiceRequest<String> request = new ServiceRequest<>(this, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                StatementViewedStatusResponse response = ResponseParser.parse(xml, "StatementViewedStatusResponse",
                        StatementViewedStatusResponse.class);
                if (response == null || !response.isSuccess()) {
                    showError(null, false);
                    return;
                }
                showDocument();
                loadData();
            }

            @Override
            public void onError(ErrorResult error) {
                showError(error, false);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("billing/statementviewed", "<StatementViewedRequest>"
                + ResponseParser.element("BillingAccountID", accountId)
                + ResponseParser.element("StatementID", statementId) + "</StatementViewedRequest>");
    }

    private void showDocument() {
        IPEUser user = SessionUtil.getCurrentUser();
        String root = user == null ? null : user.getWebServiceUrl(UrlType.Interconnect);
        if (root == null) {
            return;
        }
        // The document is fetched with the web session's cookie, the signed-in user's session.
        String token = user.getToken(TokenType.MyChart);
        if (token != null) {
            CookieManager.getInstance().setCookie(root, "ORGSESSION=" + token + "; Path=/");
        }
        Uri uri = Uri.parse(root + "billing/statementdocument").buildUpon()
                .appendQueryParameter("BillingAccountID", accountId)
                .appendQueryParameter("DocumentID", documentId).build();
        startActivity(ComponentActivity.makeIntent(this, PdfFragment.newInstance(uri, getString(R.string.wp_billing_statements_title), true)));
    }
}
