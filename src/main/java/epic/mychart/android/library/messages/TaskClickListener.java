/*
 * Decides what a tap on a message task does, using checks in a fixed order. An external
 * organization that cannot open tasks gets an alert first, then completed tasks get a snackbar,
 * then enabled tasks with a real position open, and everything else gets an unavailable alert. The
 * listener keeps the flags and position it was built with, so it does not see later changes.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionUtil;

class TaskClickListener implements View.OnClickListener {

    final MessageDetailFragmentInbox owner;
    final Message message;
    final boolean tasksCompleted;
    final boolean tasksEnabled;
    final int position;
    final MessageTask task;

    TaskClickListener(MessageDetailFragmentInbox owner,
                      Message message,
                      boolean tasksCompleted,
                      boolean tasksEnabled,
                      int position,
                      MessageTask task) {
        this.owner = owner;
        this.message = message;
        this.tasksCompleted = tasksCompleted;
        this.tasksEnabled = tasksEnabled;
        this.position = position;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        // && stops early, so getOrganization is called only when H2G_ENABLED is on, and the
        // external-organization alert wins over every later branch.
        if (SessionUtil.isEnabled(AuthenticateResponse.ServiceCategory.H2G_ENABLED) &&
                message.getOrganization().isExternal() &&
                !SessionUtil.canOpenExternalTasks()) {
            DialogHelper.showAlert(owner.getContext(), null, owner.getString(R.string.wp_messagebody_external_task_body, message.getOrganization().getOrganizationName()));
        } else if (tasksCompleted) {
            Snackbar.make(view, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
        } else if (tasksEnabled && position != -1) {
            owner.openTask(task, message.getOrganization());
        } else {
            DialogHelper.showAlert(owner.getContext(),
                    R.string.wp_messagebody_unavailable_alert_title,
                    R.string.wp_messagebody_tasks_unavailable);
        }
    }
}
