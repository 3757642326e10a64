package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;

/**
 * The providers (organisations) of the phonebook to choose from; the row after the list loads them
 * again. Choosing one returns its server to the caller.
 */
public class PreferredProvidersActivity extends PreLoginMyChartActivity {
    final WebServerAdapter providerList = new WebServerAdapter();
    /**
     * Set while the providers load.
     */
    boolean busy;
    private boolean mProvidersLoaded;

    @Override
    protected void initializeContent() {
        setContentView(R.layout.wp_preferred_providers_activity);
        ListView list = findViewById(R.id.wp_preferred_providers_list);
        list.addFooterView(getLayoutInflater().inflate(R.layout.wp_preferred_providers_reload, list, false));
        list.setAdapter(providerList);
        list.setOnItemClickListener(new PreferredProvidersItemClickListener(this));
    }

    @Override
    protected boolean isDataLoaded() {
        return mProvidersLoaded;
    }

    @Override
    protected void loadData() {
        reloadProviders();
    }

    void reloadProviders() {
        busy = true;
        WebServerRepository.loadWebServers(this, new WebServerRepository.WebServerLoadCallback() {
            @Override
            public void onWebServersLoaded(ServerListResult<WebServer> result) {
                providerList.setItems(result.getItems());
                busy = false;
                mProvidersLoaded = true;
            }

            @Override
            public void onWebServersError(ErrorResult error) {
                busy = false;
                showLoadError(error);
            }
        });
    }

    void selectProvider(WebServer server, int position) {
        setResult(Activity.RESULT_OK, new Intent().putExtra(WebServerListActivity.EXTRA_WEB_SERVER, server));
        finish();
    }
}
