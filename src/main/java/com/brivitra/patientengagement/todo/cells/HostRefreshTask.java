package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.TimerTask;

/**
 * Timer job that reloads the host's data from scratch and then broadcasts a data change.
 */
class HostRefreshTask extends TimerTask {
    final ToDoHostFragment host;

    HostRefreshTask(ToDoHostFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.dataFragment.resetAndReload();
        ToDoUtils.notifyDataChanged(host.getContext());
    }
}
