package com.brivitra.patientengagement.todo.cells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the To Do items when a push notification about the patient's tasks arrives.
 */
class CompanionNotificationReceiver extends BroadcastReceiver {
    final ToDoFragment fragment;

    CompanionNotificationReceiver(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.resetAndReload();
    }
}
