/*
 * Runs when the server list filter finishes: the activity handles completion first, then shows
 * results for the query captured when this listener was created; the count i is ignored.
 */
package epic.mychart.android.library.prelogin;

import android.widget.Filter;

/**
 * Listener for the completion of filtering in the WebServerListActivity
 */
class WebServerFilterListener implements Filter.FilterListener {
    final WebServerListActivity activity;
    final String query;

    WebServerFilterListener(WebServerListActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onFilterComplete(int i) {
        activity.onServerFilterComplete();
        activity.showResultsForQuery(query);
    }
}
