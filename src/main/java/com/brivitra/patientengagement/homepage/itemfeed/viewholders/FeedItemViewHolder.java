package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

import java.lang.ref.WeakReference;

/**
 * A feed row: the person's colour bar at its side and the item's content view.
 */
public class FeedItemViewHolder extends RecyclerView.ViewHolder {

    private final FeedItemContentView contentView;
    private final FeedActionListener feedActionListener;
    private final FastPassFeedItem.IFeedCellPostResponseListener postResponseListener;
    private final WeakReference<? extends View> feedViewRef;
    private final View sideBar;
    private IPEPerson person;

    public FeedItemViewHolder(View mainView, FeedItemContentView contentView, FeedActionListener feedActionListener,
                              FastPassFeedItem.IFeedCellPostResponseListener postResponseListener, WeakReference<? extends View> feedViewRef) {
        super(mainView);
        this.contentView = contentView;
        this.feedActionListener = feedActionListener;
        this.postResponseListener = postResponseListener;
        this.feedViewRef = feedViewRef;
        this.sideBar = mainView.findViewById(R.id.wp_feed_item_side_bar);
    }

    public View getContentView() {
        return (View) contentView;
    }

    public FeedActionListener getFeedActionListener() {
        return feedActionListener;
    }

    public FastPassFeedItem.IFeedCellPostResponseListener getPostResponseListener() {
        return postResponseListener;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public void setPerson(IPEPerson person) {
        this.person = person;
    }

    public void setFeedItem(AbstractFeedItem feedItem) {
        contentView.setFeedItem(feedItem, person);
    }

    /**
     * A run of rows of one person shares the bar in the person's colour; the bar is hidden on rows
     * that do not show it.
     */
    public void configureSideBar(boolean show, boolean isFirst, boolean isLast, int color) {
        sideBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        sideBar.setBackgroundColor(color);
    }
}
