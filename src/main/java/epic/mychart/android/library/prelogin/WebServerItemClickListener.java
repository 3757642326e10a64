/*
 * Selects a server from the flat server list by looking up the clicked position in the activity's
 * serverAdapter, casting it to WebServer and passing it to onServerSelected.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for clicks on a WebServer in the WebServerListActivity
 */
class WebServerItemClickListener implements AdapterView.OnItemClickListener {
    final WebServerListActivity activity;
    WebServerItemClickListener(WebServerListActivity activity) { this.activity = activity; }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        activity.onServerSelected((WebServer) activity.serverAdapter.getItem(position));
    }
}
