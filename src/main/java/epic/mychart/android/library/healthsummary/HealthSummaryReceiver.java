/*
 * Broadcast receiver that makes its HealthSummaryActivity reload its data when the community
 * connection update action arrives. A null action is mapped to an empty string before the switch,
 * because switching on a null String throws, and every other action is ignored.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HealthSummaryReceiver extends BroadcastReceiver {
    final HealthSummaryActivity activity;

    HealthSummaryReceiver(HealthSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the community connection status changes, reload the health summary.
        switch (intent.getAction() == null ? "" : intent.getAction()) {
            case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
                activity.reloadData();
                break;
        }
    }
}
