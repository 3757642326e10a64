/*
 * Keeps one enabled flag across configuration changes; the host sets it on save or OK and reads it
 * in onStop.
 */
package com.brivitra.patientengagement.todo.reminders;

import androidx.lifecycle.ViewModel;

public class ManageReminderViewModel extends ViewModel {
    private boolean enabled = false;
    public ManageReminderViewModel() {}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
