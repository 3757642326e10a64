/*
 * Receives the result of loading web servers and builds the login screen's server list in the
 * order of the requested organization ids. A branded or custom server entry may be placed first,
 * then each loaded server whose organization id appears in serverIds is added at that id's
 * position. Failures are passed to LoginActivity.onServerListError, and success ends with
 * LoginActivity.updateServerList.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;

import java.util.List;

class ServerListLoadListener implements WebServerRepository.WebServerLoadCallback {

    final LoginActivity activity;
    /**
     * Organization ids in the order the list should show them; matched with indexOf, so elements
     * are compared with equals.
     */
    final List serverIds;

    ServerListLoadListener(LoginActivity activity, List serverIds) {
        this.activity = activity;
        this.serverIds = serverIds;
    }

    @Override
    public void onWebServersLoaded(ServerListResult<WebServer> servers) {
        // The shared list is cleared first, so each load replaces the previous contents.
        activity.serverList.clear();
        int searchResultsCount = serverIds.size();
        // Array slots line up with serverIds: ids ["B", "A"] and loaded servers A, B give
        // webServers [B, A].
        WebServer[] webServers = new WebServer[searchResultsCount];
        for (WebServer server: servers.getResults()) {
            // A server whose id is not in serverIds is dropped; with a repeated id, indexOf finds
            // the first position, so only that slot is filled.
            int foundIndex = serverIds.indexOf(server.getOrganizationId());
            if (foundIndex >= 0) {
                // If two loaded servers share an id, the later one overwrites the earlier in the
                // slot.
                webServers[foundIndex] = server;
            }
        }

        // The branded or custom server entry is added before the search results, so it always
        // comes first.
        if (MyChartManager.isEpicSubmittedApp()) {
            activity.serverList.add(WebServer.createBrandedServer(activity));
        } else if (!MyChartManager.isBrandedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_WEBSERVER) {
            activity.serverList.add(WebServer.createCustomServer(activity, "Custom Server", "Username", "Password"));
        }

        // Walks the slots in id order, so the final list follows serverIds rather than the load
        // order.
        for (int i = 0; i < searchResultsCount ; i++) {
            WebServer webServer = webServers[i];
            //skip ids that had no matching server
            if (webServer != null) {
                activity.serverList.add(webServer);
            }
        }

        activity.updateServerList();
    }

    @Override
    public void onWebServersError(ErrorResult error) {
        activity.onServerListError(error);
    }
}
