package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;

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
        if (messageListListener != null) {
            messageListListener.onMessageUpdated(message);
        }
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
