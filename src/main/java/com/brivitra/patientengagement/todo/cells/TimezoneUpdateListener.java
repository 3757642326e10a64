package com.brivitra.patientengagement.todo.cells;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

/**
 * Handles the reply to a time-zone update. On success it dispatches the chosen zone to the data
 * fragment, reloads, copies the style's new time zone into the task fragment and toasts a message
 * naming the zone; otherwise it toasts the failure text.
 */
class TimezoneUpdateListener implements OnWebServiceCompleteListener<SuccessResponse> {

    final ToDoHostFragment host;
    final TimeZoneInfo item;

    TimezoneUpdateListener(ToDoHostFragment host, TimeZoneInfo item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        Toast toast;
        if (response.isSuccess()) {
            // Dispatch and reload come before the style's time zone is read for the task fragment.
            host.dataFragment.dispatchAction(item);
            host.dataFragment.reloadRequest();
            host.taskFragment.setTimeZone(host.dataFragment.getStyle().getNewTimeZone());

            // The success string is a format pattern filled with the zone's display name.
            String message = String.format(host.getContext().getString(R.string.wp_todo_service_puttimezone_notification_succeed), item.getDisplayName());
            toast = ToastUtil.makeText(host.getContext(), message, Toast.LENGTH_LONG);
        } else {
            toast = ToastUtil.makeText(host.getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
