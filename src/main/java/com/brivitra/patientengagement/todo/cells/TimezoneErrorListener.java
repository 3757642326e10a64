package com.brivitra.patientengagement.todo.cells;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

/**
 * On a failed time-zone update, sets the task fragment's time zone back to the one the data
 * fragment's style reports and shows a long toast saying the update failed.
 */
class TimezoneErrorListener implements OnWebServiceErrorListener {
    final ToDoHostFragment host;

    TimezoneErrorListener(ToDoHostFragment host) {
        this.host = host;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        host.taskFragment.setTimeZone(host.dataFragment.getStyle().getNewTimeZone());
        ToastUtil.makeText(host.getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
    }
}
