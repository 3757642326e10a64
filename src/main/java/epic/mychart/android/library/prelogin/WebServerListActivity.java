package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * The organisation list: the phonebook's organisations grouped by country, or those matching the
 * search text. Choosing one returns its server to the caller.
 */
public class WebServerListActivity extends PreLoginMyChartActivity {
    /**
     * The chosen organisation's server, in the result intent.
     */
    public static final String EXTRA_WEB_SERVER = "WebServerListActivity#EXTRA_WEB_SERVER";

    EditText searchBox;
    final WebServerAdapter serverAdapter = new WebServerAdapter();
    final WebServerExpandableAdapter expandableServerAdapter = new WebServerExpandableAdapter();
    final List<WebServer> webServers = new ArrayList<>();
    boolean serversLoaded;

    private View mLoadingView;
    private View mEmptyView;
    private ListView mResultsList;
    private ExpandableListView mBrowseList;

    @Override
    protected void initializeContent() {
        setContentView(R.layout.wp_webserver_list_activity);
        searchBox = findViewById(R.id.wp_webserver_searchbox);
        mLoadingView = findViewById(R.id.wp_webserver_loading);
        mEmptyView = findViewById(R.id.wp_webserver_empty);
        mResultsList = findViewById(R.id.wp_webserver_list);
        mBrowseList = findViewById(R.id.wp_webserver_expandable_list);

        mResultsList.setAdapter(serverAdapter);
        mResultsList.setOnItemClickListener(new WebServerItemClickListener(this));
        mBrowseList.setAdapter(expandableServerAdapter);
        mBrowseList.setOnChildClickListener(new WebServerChildClickListener(this));
        searchBox.setAccessibilityDelegate(new SearchBoxAccessibilityDelegate(this));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterServers();
            }
        });
    }

    @Override
    protected boolean isDataLoaded() {
        return serversLoaded;
    }

    @Override
    protected void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);
        WebServerRepository.loadWebServers(this, new WebServerListLoadListener(this));
    }

    /**
     * The loaded servers are in webServers and the search adapter: shows them, searched by the
     * text typed so far.
     */
    void onServerListUpdated() {
        mLoadingView.setVisibility(View.GONE);
        expandableServerAdapter.setServers(webServers);
        filterServers();
    }

    void handleServerLoadError(ErrorResult errorResult) {
        mLoadingView.setVisibility(View.GONE);
        showLoadError(errorResult);
    }

    void onServerSelected(WebServer server) {
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_WEB_SERVER, server));
        finish();
    }

    void onServerFilterComplete() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the search results for the query, or the list by country when there is no query.
     */
    void showResultsForQuery(String query) {
        boolean searching = !query.isEmpty();
        mResultsList.setVisibility(searching ? View.VISIBLE : View.GONE);
        mBrowseList.setVisibility(searching ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility((searching ? serverAdapter.getCount() : webServers.size()) == 0 ? View.VISIBLE : View.GONE);
    }

    private void filterServers() {
        String query = searchBox.getText().toString().trim();
        serverAdapter.getFilter().filter(query, new WebServerFilterListener(this, query));
    }
}
