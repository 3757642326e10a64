/*
 * Forwards each received broadcast intent unchanged to the permissions fragment given at
 * construction, through onArrivalBroadcast; the Context argument is not used.
 */
package epic.mychart.android.library.location.arrival;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ArrivalBroadcastReceiver extends BroadcastReceiver
{
    ArrivalBroadcastReceiver(ArrivalPermissionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.onArrivalBroadcast(intent);
    }

    final ArrivalPermissionsFragment fragment;
}
