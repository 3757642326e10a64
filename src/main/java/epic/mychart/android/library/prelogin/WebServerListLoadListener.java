/*
 * Fills the server list activity when the repository delivers its servers, and passes a load error
 * to handleServerLoadError. The activity's webServers list is cleared and refilled, then given to
 * serverAdapter. After that onServerListUpdated runs and serversLoaded is set.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;

import java.util.ArrayList;

class WebServerListLoadListener implements WebServerRepository.WebServerLoadCallback {
    final WebServerListActivity activity;
    WebServerListLoadListener(WebServerListActivity activity) { this.activity = activity; }
    @Override
    public void onWebServersLoaded(ServerListResult<WebServer> result) {
        activity.webServers.clear();
        if (MyChartManager.isBrandedApp()) {
            ArrayList<WebServer> servers = result.getItems();

            // In a branded app, each server whose organization ID equals the
            // Branding_OrganizationID string is replaced by this branded server at the same
            // position; for example, A, B (branded ID), C becomes A, branded, C.
            WebServer brandedServer = WebServer.createBrandedServer(activity);

            // Replace the server with the branded organization ID by the Branded server.
            for (WebServer server : servers) {
                if (server.getOrganizationId().equals(activity.getString(R.string.Branding_OrganizationID))) {
                    activity.webServers.add(brandedServer);
                }
                else {
                    activity.webServers.add(server);
                }
            }
        }
        else {
            activity.webServers.addAll(result.getItems());
        }

        activity.serverAdapter.setItems(activity.webServers);
        activity.onServerListUpdated();
        activity.serversLoaded = true;
    }

    @Override
    public void onWebServersError(ErrorResult errorResult) { activity.handleServerLoadError(errorResult); }
}
