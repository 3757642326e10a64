package epic.mychart.android.library.messages;

import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * Handles custom URL handling for the message detail.
 */
class ContextCallback implements MessageListContract.LinkListener {

    /**
     * Routes links tapped in the message detail.
     */
    final MessageDetailFragment fragment;

    ContextCallback(MessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    /** Opens the given link through the DeepLinkRouter
     *
     * @param success the url to be opened
     */
    @Override
    public void onLinkReceived(String success) {
        DeepLinkRouter.openLink(fragment.getContext(), success);
    }
}
