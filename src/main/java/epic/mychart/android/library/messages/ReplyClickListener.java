/*
 * Handles a tap on reply. When the CheckMessageReply server feature is on, it first asks the
 * server whether replying is allowed, through SendReplyCallback. Otherwise it opens the reply
 * straight away.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionUtil;

class ReplyClickListener implements View.OnClickListener {

    final MessageDetailFragmentInbox fragment;
    final Message message;

    ReplyClickListener(MessageDetailFragmentInbox fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (SessionUtil.isServerFeatureAvailable(AuthenticateResponse.ServerFeature.CheckMessageReply)) {
            // getAndSet returns the old value, so a tap while a check is pending does nothing.
            // SendReplyCallback clears the flag.
            if (fragment.replyCheckInProgress.getAndSet(true)) {
                return;
            }
            fragment.loadingView.setVisibility(View.VISIBLE);
            MessageListContract.checkReplyStatus(message.getMessageId(), message.getOrganization(),
                    new SendReplyCallback(this));
        }
        else {
            fragment.openReply(message);
        }
    }
}
