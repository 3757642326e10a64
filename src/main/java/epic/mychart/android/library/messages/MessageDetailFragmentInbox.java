package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A message of the inbox: opening it marks it read, its reply button writes an answer when the
 * message can be answered, and its action removes it from the inbox.
 */
public class MessageDetailFragmentInbox extends MessageDetailFragment {
    Listener messageListListener;
    final AtomicBoolean replyCheckInProgress = new AtomicBoolean(false);

    public static MessageDetailFragmentInbox newInstance(Message message) {
        MessageDetailFragmentInbox fragment = new MessageDetailFragmentInbox();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDetailFragmentInbox newInstance(String id, boolean encrypted, String h2gId) {
        MessageDetailFragmentInbox fragment = new MessageDetailFragmentInbox();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE_ID, id);
        args.putBoolean(KEY_MESSAGE_ID_ENCRYPTED, encrypted);
        args.putString(KEY_ORGANIZATION_ID, h2gId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            messageListListener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        messageListListener = null;
    }

    @Override
    protected void configureViews() {
        super.configureViews();
        replyButton.setVisibility(View.GONE);
    }

    /** Writes an answer to the message. */
    void openReply(Message message) {
        startActivity(ComposeActivity.makeReplyIntent(requireContext(), message));
    }

    /** Shows the reply button only while the message can be answered. */
    void refreshReplyOption(Message message) {
        replyButton.setVisibility(message.canReply() ? View.VISIBLE : View.GONE);
    }

    String getNoReplyReason(Message message) {
        return getString(R.string.wp_msg_reply_not_allowed, message.getFrom());
    }

    @Override
    protected void onMessageOpened(Message message) {
        message.setRead(true);
        replyButton.setOnClickListener(new ReplyClickListener(this, message));
        refreshReplyOption(message);
        showTasks(message);
        if (messageListListener != null) {
            messageListListener.onMessageUpdated(message);
        }
    }

    /** Lists the message's tasks; tapping one goes through its TaskClickListener. */
    void showTasks(Message message) {
        ViewGroup tasksView = messageView.findViewById(R.id.wp_msg_detail_tasks);
        tasksView.removeAllViews();
        for (int i = 0; i < message.getTasks().size(); i++) {
            MessageTask task = message.getTasks().get(i);
            Button taskButton = new Button(requireContext());
            taskButton.setText(task.getName());
            taskButton.setOnClickListener(new TaskClickListener(this, message, task.isCompleted(), message.areTasksEnabled(), i, task));
            tasksView.addView(taskButton);
        }
    }

    /** Opens the task: a scheduling ticket schedules its visit, another task fills in its questionnaire. */
    void openTask(MessageTask task, OrganizationInfo organization) {
        startActivity(task.getTicketId() != null
                ? WebSchedulingActivity.makeTicketSchedulingIntent(requireContext(), task.getTicketId(), null, null, organization)
                : PatientAssignedQuestionnaireWebViewActivity.makeIntent(requireContext(),
                        organization == null ? null : organization.getOrganizationId(), task.getObjectId(), null));
    }

    @Override
    protected void handleMessageAction(Message message) {
        MessageListContract.performAction(getContext(), message, MessageListContract.Folder.INBOX,
                new MessageListContract.MessageActionListener() {
                    @Override
                    public void onSuccess(String response) {
                        if (messageListListener != null) {
                            messageListListener.onMessageRemoved(message);
                        }
                        leave();
                    }

                    @Override
                    public void onError(ErrorResult errorResult) {
                        onWebServiceTaskFailed(errorResult, false);
                    }
                });
    }

    /** Back to the list, or out of the screen when the message was opened on its own. */
    void leave() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
