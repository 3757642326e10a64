package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * Takes a sent message off the list once the server has removed it, and leaves its detail screen.
 */
class SentMessageCallback implements MessageListContract.MessageActionListener {
    final SentMessageFragment fragment;

    SentMessageCallback(SentMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        if (fragment.listener != null) {
            fragment.listener.onMessageRemoved(fragment.currentMessage);
        }
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onError(ErrorResult errorResult) {
        if (fragment.isAdded()) {
            fragment.onWebServiceTaskFailed(errorResult, false);
        }
    }
}
