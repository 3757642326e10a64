/*
 * Hosts the messages screens in one fragment container, showing either a message list or a single
 * message's detail. At startup it takes a message id from the launching intent's query parameters
 * or extras and opens that message directly. Without an id it installs a fresh list fragment,
 * optionally asking it to start composing. It relays list changes reported by detail screens to
 * the list fragment and swaps in a detail fragment with transitions when a message is picked.
 * Saved-attachment folder results go to the current detail fragment, and the static helpers build
 * the intent extras that startup reads.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.webapp.Parameter;

public class MessagesActivity extends TitledMyChartActivity implements MessageDetailFragment.Listener, MessageListFragment.Listener, MessageListContract.Listener {
    public static String MID_PARAM = "mid";
    public static String EMID_PARAM = "emid";
    public static String ASK_QUESTION_PARAM = "ASK_QUESTION";
    /**
     * In this class it is assigned only when startup finds no message id, so it stays null after a
     * direct launch into a detail screen; the relay methods below check for that.
     */
    MessageListFragment messageListFragment;
    private MessageDetailFragment messageDetailFragment;
    @Override
    protected boolean isDataLoaded() {
        return true;
    }
    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_msg_main_activity;
    }

    @Override
    protected boolean canShowContent() {
        return true;
    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState) {
    }
    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected boolean restoreRetainedState(Object stateHolder) {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void initializeContent() {
        // In inbox-tab mode the title names the inbox; otherwise it uses the messages springboard
        // item's name.
        if (MessageListContract.isInboxTab()) {
            setTitle(R.string.wp_messages_tabbar_inbox);
        } else {
            setTitle(SpringboardItem.MESSAGES_LIST.getName(this));
        }
        String id = null;
        String h2gId = null;
        boolean encrypted = false;
        Intent intent = getIntent();
        if(intent.hasExtra("queryparameters") ){
            // Parameters are checked in order, so a later mid or emid overwrites an earlier id. An
            // emid sets encrypted to true, and nothing in this loop resets it.
            for (Parameter param: intent.<Parameter>getParcelableArrayListExtra("queryparameters")) {
                if(param.getName().equalsIgnoreCase(MID_PARAM)){
                    id = param.getValue();
                }
                if(param.getName().equalsIgnoreCase(EMID_PARAM)){
                    id = param.getValue();
                    encrypted = true;
                }
                if(param.getName().equalsIgnoreCase("h2g_org_id")){
                    h2gId = param.getValue();
                }
            }
        }

        // The extras written by putMessageId are used only when no query parameter supplied an id,
        // and then they also replace encrypted. h2gId comes only from query parameters.
        if(id == null) {
            id = intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID");
            encrypted = intent.getBooleanExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", false);
        }
        if (id != null) {
            showMessageDetail(id,encrypted,h2gId);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            boolean isCompose = false;
            // Any fragment already in the container is removed and replaced by a new list
            // fragment. If it was a list fragment, its composing state is read first.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);
            if (fragment != null) {
                transaction.remove(fragment);
                if (fragment instanceof MessageListFragment) {
                    MessageListFragment tempListFragment = (MessageListFragment) fragment;
                    isCompose = tempListFragment.isComposing();
                }
            }
            messageListFragment = new MessageListFragment();
            // The ask-question argument is passed only when the extra is true and the replaced
            // list fragment was not already composing.
            if(intent.hasExtra(ASK_QUESTION_PARAM) && intent.getBooleanExtra(ASK_QUESTION_PARAM, false) && !isCompose){
                Bundle askQuestionArgs = new Bundle();
                askQuestionArgs.putBoolean(ASK_QUESTION_PARAM,true);
                messageListFragment.setArguments(askQuestionArgs);
            }

            if (!messageListFragment.isAdded()) {
                transaction.add(R.id.wp_message_fragment_container, messageListFragment);
            }
            transaction.show(messageListFragment);
            transaction.commit();
        }
    }

    @Override
    public void onMessageUpdated(Message message) {
        if (messageListFragment != null) {
            messageListFragment.updateMessage(message);
        }
    }

    @Override
    public void onMessageRemoved(Message message) {
        if (messageListFragment != null) {
            messageListFragment.removeMessage(message);
        }
    }

    @Override
    public void onMessageMoved(Message message, MessageListContract.Folder folder) {
        if (messageListFragment != null) {
            messageListFragment.moveMessage(message, folder);
        }
    }

    @Override
    public void onFolderChanged(MessageListContract.Folder folder) {
        // Titles follow the folder only in inbox-tab mode; otherwise the title set at startup
        // stays.
        if (!MessageListContract.isInboxTab()) {
            return;
        }
        if (folder == MessageListContract.Folder.SENT) {
            setTitle(R.string.wp_messages_tabbar_sent);
        } else {
            setTitle(R.string.wp_messages_tabbar_inbox);
        }
    }

    @Override
    public void onMessageActionRequested(Message message, MessageListContract.Folder folder, MessageViewHolder messageViewHolder) {
        // The action's outcome is handled by a MessageActionListener bound to this message, folder
        // and list row.
        MessageListContract.performAction(this, message, folder, new MessageActionListener(this, message, folder, messageViewHolder));
    }

    /**
     * Writes the extras that initializeContent reads when no query parameter gives an id, so the
     * keys must stay identical in both places.
     */
    public static Intent putMessageId(Intent intent, String id, boolean encrypted) {
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID", id);
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", encrypted);
        return intent;
    }

    public static Intent putAskQuestion(Intent intent){
        intent.putExtra(ASK_QUESTION_PARAM, true);
        return intent;
    }

    public void showDetailWithTransition(MessageListContract.Folder folder, Message message, View imageView) {
        // The sent folder gets a SentMessageFragment; every other folder gets an inbox detail
        // fragment.
        if(folder == MessageListContract.Folder.SENT){
            if (MessageListContract.isInboxTab()) {
                setTitle(R.string.wp_messages_tabbar_sent);
            }
            messageDetailFragment = SentMessageFragment.newInstance(message);
        } else {
            if (MessageListContract.isInboxTab()) {
                setTitle(R.string.wp_messages_tabbar_inbox);
            }
            messageDetailFragment = MessageDetailFragmentInbox.newInstance(message);
        }

        messageDetailFragment.setEnterTransition(new Slide());
        messageDetailFragment.setSharedElementReturnTransition(new MessageDetailsTransition());
        // Requires messageListFragment to be set. The list is hidden rather than removed, and it
        // fades back in over 250 ms when it returns.
        messageListFragment.setReenterTransition(new Fade().setDuration(250));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The back-stack entry lets Back reverse this transaction, removing the detail and showing
        // the list again. The shared element name must match the transition name of the receiving
        // view in the detail fragment.
        transaction.add(R.id.wp_message_fragment_container, messageDetailFragment)
                .addSharedElement(imageView,"messageanimation")
                .hide(messageListFragment).show(messageDetailFragment).
                        addToBackStack("");
        transaction.commit();
    }

    public void showMessageDetail(String id, boolean encrypted,String h2gId){
        // Unlike showDetailWithTransition, this adds the detail with no transitions and no
        // back-stack entry.
        MessageDetailFragmentInbox fragment = MessageDetailFragmentInbox.newInstance(id, encrypted,h2gId);
        messageDetailFragment = fragment;
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.wp_message_fragment_container, fragment).
                show(fragment).
                commit();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only a successful save-attachment request that returns a folder URI is acted on; other
        // results go only to the superclass.
        if (requestCode == RecipientListBuilder.REQUEST_SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            Uri targetFolderUri = null;
            if (data != null) {
                targetFolderUri = data.getData();
            }
            if (targetFolderUri != null) {
                // Relies on messageDetailFragment having been set by showDetailWithTransition
                // or showMessageDetail.
                messageDetailFragment.saveAttachment(targetFolderUri);
            }
        }
    }
}
