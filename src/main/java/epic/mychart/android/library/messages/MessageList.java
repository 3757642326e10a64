package epic.mychart.android.library.messages;

import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;

import java.util.List;

/**
 * One page of messages with the token for the next page and whether more pages exist.
 */
public class MessageList {
    private List<Message> messages;
    private List<IncrementalLoadingTracker> loadingTrackers;
    private String pageToken;
    private boolean hasMore;

    /**
     * Constructor to hold information about the message list without incremental loading trackers
     */
    public MessageList(List<Message> messages, String pageToken, boolean hasMore){
        this.messages = messages;
        this.pageToken = pageToken;
        this.hasMore = hasMore;
    }

    /**
     * Constructor to hold information about the message list, with incremental loading trackers
     * @param messages List of messages
     * @param pageToken Page token
     */
    public MessageList(List<Message> messages, String pageToken, boolean hasMore, List<IncrementalLoadingTracker> loadingTrackers){
       this(messages, pageToken, hasMore);
       this.loadingTrackers = loadingTrackers;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoadingTrackers(List<IncrementalLoadingTracker> loadingTrackers) {
        this.loadingTrackers = loadingTrackers;
    }

}
