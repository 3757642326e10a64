package com.brivitra.patientengagement.todo.cells;

import androidx.fragment.app.Fragment;

import java.util.TimerTask;

/**
 * Timer task that calls back into the host fragment once the delay has passed.
 */
class HideProgressTask extends TimerTask {
    final Fragment fragment;
    final ProgressCompleteListener listener;

    HideProgressTask(ProgressCompleteListener listener, Fragment fragment) {
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((ToDoHostFragment)fragment).resetFilters();
    }
}
