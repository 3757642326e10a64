/*
 * Shows a sent message in the shared detail screen with the reply button hidden and the folder
 * fixed to SENT. Message actions are routed through MessageListContract with a
 * SentMessageCallback. The host context must implement Listener, or attaching throws
 * IllegalArgumentException.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class SentMessageFragment extends MessageDetailFragment {
    Listener listener;

    public SentMessageFragment() {
    }

    public static SentMessageFragment newInstance(Message message){
        SentMessageFragment fragment = new SentMessageFragment();
        Bundle args = new Bundle();
        // The message travels as a Parcelable in the fragment arguments, which the fragment
        // framework keeps across recreation.
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void configureViews() {
        super.configureViews();
        replyButton.setVisibility(View.GONE);
    }

    @Override
    protected void handleMessageAction(Message message) {
        MessageListContract.performAction(getContext(),message,MessageListContract.Folder.SENT,new SentMessageCallback(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new IllegalArgumentException(context.toString() + " must implement "
                    + Listener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so SENT overrides any folder value assigned during the
        // superclass call.
        folder = MessageListContract.Folder.SENT;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its former host after detaching.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
