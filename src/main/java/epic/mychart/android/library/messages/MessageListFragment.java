package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.OrganizationLoader;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The messages of a folder, loaded page by page as the list is scrolled; a row opens the message,
 * a swipe asks the host to act on it. A message sent from the compose screen refreshes the list.
 */
public class MessageListFragment extends Fragment {

    /** The messages screen, told which folder the list shows. */
    public interface Listener {
        void onFolderChanged(MessageListContract.Folder folder);
    }

    // A null entry at the end stands for the row that shows more are loading.
    final List<Message> messages = new ArrayList<>();
    final List<OrganizationInfo> organizations = new ArrayList<>();
    MessageListContract.Folder mailbox = MessageListContract.Folder.INBOX;
    boolean isLoading;
    View contentView;
    View swipeRefreshLayout;
    View loadingView;
    private final List<IncrementalLoadingTracker> trackers = new ArrayList<>();
    private MessageAdapter adapter;
    private RefreshReceiver refreshReceiver;
    private boolean composing;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.msg_list_fragment, container, false);
        GrowableRecyclerView list = contentView.findViewById(R.id.wp_msg_list);
        swipeRefreshLayout = list;
        loadingView = contentView.findViewById(R.id.wp_msg_list_loading);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageAdapter(new MessageClickListener(this));
        list.setAdapter(adapter);
        list.setScrollPositionListener(new ScrollListener(this));
        new ItemTouchHelper(new SwipeCallback(this, 0, ItemTouchHelper.LEFT)).attachToRecyclerView(list);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getBoolean(MessagesActivity.ASK_QUESTION_PARAM, false)) {
            composing = true;
            // The question goes to one of the patient's organisations, picked first when there are several.
            loadingView.setVisibility(View.VISIBLE);
            OrganizationLoader.loadMessagingOrganizations(requireContext(), new OrganizationLookupCallback(this));
        }
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFolderChanged(mailbox);
        }
        refreshReceiver = new RefreshReceiver(this);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver,
                new IntentFilter(ComposeActivity.ACTION_MESSAGE_SENT));
        refreshMessages();
    }

    @Override
    public void onDestroyView() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
    }

    boolean isComposing() {
        return composing;
    }

    /** Loads the folder's first page again, replacing what the list shows. */
    void refreshMessages() {
        if (isLoading || getContext() == null) {
            return;
        }
        isLoading = true;
        trackers.clear();
        MessageListContract.loadMessages(getContext(), mailbox, null, new MessageListLoadListener(this));
    }

    /** Loads the next page when one is left, after a row that shows it loading. */
    void loadMoreMessages() {
        if (isLoading || getContext() == null || nextPageToken() == null) {
            return;
        }
        isLoading = true;
        messages.add(null);
        adapter.notifyItemInserted(messages.size() - 1);
        MessageListContract.loadMessages(getContext(), mailbox, nextPageToken(), new MessageListRefreshListener(this));
    }

    void addMessages(ServerListResult<Message> result, List<IncrementalLoadingTracker> newTrackers) {
        isLoading = false;
        if (result != null && result.getItems() != null) {
            messages.addAll(result.getItems());
        }
        trackers.clear();
        if (newTrackers != null) {
            trackers.addAll(newTrackers);
        }
        adapter.notifyDataSetChanged();
    }

    /** @return Whether the rows loaded so far do not fill the screen while another page is left. */
    boolean shouldLoadMore() {
        return messages.isEmpty() && nextPageToken() != null;
    }

    private String nextPageToken() {
        for (IncrementalLoadingTracker tracker : trackers) {
            if (tracker.hasMore() && tracker.getPageToken() != null) {
                return tracker.getPageToken();
            }
        }
        return null;
    }

    void updateMessage(Message message) {
        int index = indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            adapter.notifyItemChanged(index);
        }
    }

    void removeMessage(Message message) {
        int index = indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    void moveMessage(Message message, MessageListContract.Folder folder) {
        if (folder != mailbox) {
            removeMessage(message);
        }
    }

    /** Puts a row that was swiped away back in place when the action on it failed. */
    void onMessageActionFailed(Message message, MessageListContract.ItemHandler handler, MessageViewHolder holder) {
        int index = indexOf(message);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    private int indexOf(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            Message item = messages.get(i);
            if (item != null && item.getMessageId() != null && item.getMessageId().equals(message.getMessageId())) {
                return i;
            }
        }
        return -1;
    }

    private final class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_MESSAGE = 0;
        private static final int TYPE_LOADING = 1;
        private final MessageListContract.ItemClickListener listener;

        MessageAdapter(MessageListContract.ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position) == null ? TYPE_LOADING : TYPE_MESSAGE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_LOADING) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.msg_list_loading_item, parent, false)) {
                };
            }
            return new MessageViewHolder(inflater.inflate(R.layout.msg_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MessageViewHolder) {
                ((MessageViewHolder) holder).bind(messages.get(position), listener);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
