package com.brivitra.patientengagement.todo.cells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the host's tab badges on any broadcast, whatever its action.
 */
class HostRefreshReceiver extends BroadcastReceiver {
    final ToDoComponentHostFragment host;

    HostRefreshReceiver(ToDoComponentHostFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.updateTabBadges();
    }
}
