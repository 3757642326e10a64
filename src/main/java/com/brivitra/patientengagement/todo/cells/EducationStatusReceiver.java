/*
 * Receives broadcasts and, only for the EDUCATION_POINT_STATUS_UPDATE action, passes the status,
 * task ID and task instant extras to the adapter it was built with; a null action is compared as
 * an empty string and fails the match.
 */
package com.brivitra.patientengagement.todo.cells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Used to get notifications of Education Point status updates
 */
class EducationStatusReceiver extends BroadcastReceiver {
    final ToDoAdapter listener;

    EducationStatusReceiver(ToDoAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("EDUCATION_POINT_STATUS_UPDATE"
                .equals(intent.getAction() == null ? "" : intent.getAction())) {
            // Status falls back to -1 when the extra is absent.
            int status = intent.getIntExtra("status", -1);
            String taskId = intent.getStringExtra("taskID");
            String taskInstant = intent.getStringExtra("taskInstant");
            listener.onStatusUpdated(status, taskId, taskInstant);
        }
    }
}
