/*
 * Turns a tap on a child row of the expandable server list into a server selection: it looks up
 * the WebServer at the group and child positions in the activity's expandableServerAdapter.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Listener for clicks on a WebServer child view in the WebServerListActivity
 */
class WebServerChildClickListener implements ExpandableListView.OnChildClickListener {
    final WebServerListActivity activity;

    WebServerChildClickListener(WebServerListActivity activity) { this.activity = activity; }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        activity.onServerSelected((WebServer) activity.expandableServerAdapter.getChild(groupPosition, childPosition));
        // Returning true marks the click as handled.
        return true;
    }
}
