/*
 * Handles the result of the reply check that ReplyClickListener started. Every outcome hides the
 * loading view and clears replyCheckInProgress, so a later tap can start a new check.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customobjects.ErrorResult;

class SendReplyCallback implements MessageListContract.StatusResultListener {

    final ReplyClickListener owner;

    SendReplyCallback(ReplyClickListener replyListener) {
        owner = replyListener;
    }
    @Override
    public void onSuccess(String success) {
        owner.fragment.loadingView.setVisibility(View.GONE);
        owner.fragment.replyCheckInProgress.set(false);
        owner.fragment.openReply(owner.message);
    }

    @Override
    public void onFailure(String success) {
        // The message is marked as not replyable before refreshReplyOption, so the refreshed
        // option reflects the server's answer.
        owner.message.setCanReply(false);
        owner.fragment.loadingView.setVisibility(View.GONE);
        owner.fragment.replyCheckInProgress.set(false);
        owner.fragment.refreshReplyOption(owner.message);
        // getView can be null, for example when the fragment has no view, and then the snackbar is
        // skipped.
        View view = owner.fragment.getView();
        if (view != null) {
            Snackbar.make(view, owner.fragment.getNoReplyReason(owner.message), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(ErrorResult errorResult) {
        // On error nothing is opened and the message is left unchanged.
        owner.fragment.loadingView.setVisibility(View.GONE);
        owner.fragment.replyCheckInProgress.set(false);
    }
}
