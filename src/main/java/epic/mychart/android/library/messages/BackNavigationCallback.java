package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * Runs after a message action succeeds in the inbox detail view and leaves that view.
 */
class BackNavigationCallback implements MessageListContract.MessageActionListener {

    final MessageDetailFragmentInbox fragment;

    BackNavigationCallback(MessageDetailFragmentInbox fragment) {
        this.fragment = fragment;
    }

    /** Pops a message detail instance off of the back stack, or finishes the activity when the
     * back stack is empty.
     */
    @Override
    public void onSuccess(String success) {
        if (fragment.getFragmentManager().getBackStackEntryCount() == 0) {
            // nothing to pop back to, so finish activity if available
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        } else {
            // The list is told about the update before popping, while the fragment's current
            // message is still available.
            fragment.messageListListener.onMessageUpdated(fragment.currentMessage);
            fragment.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onError(ErrorResult errorResult) {
        // fragment remains on error
    }
}
