package com.brivitra.patientengagement.todo.cells;

import android.content.DialogInterface;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

/**
 * Dialog click listener that passes the time zone it was built with to the host's confirmTimeZone,
 * whichever button index is reported.
 */
class TimezoneConfirmListener implements DialogInterface.OnClickListener {

    final ToDoHostFragment host;
    final TimeZoneInfo item;

    TimezoneConfirmListener(ToDoHostFragment host, TimeZoneInfo item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.confirmTimeZone(item);
    }
}
