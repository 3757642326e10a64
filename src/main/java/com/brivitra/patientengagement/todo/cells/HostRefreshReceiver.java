/*
 * For every intent it receives, whatever the action, asks the host fragment to update its tab
 * badges.
 */
package com.brivitra.patientengagement.todo.cells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HostRefreshReceiver extends BroadcastReceiver {
    final ToDoHostFragment host;

    HostRefreshReceiver(ToDoHostFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.updateTabBadges();
    }
}
