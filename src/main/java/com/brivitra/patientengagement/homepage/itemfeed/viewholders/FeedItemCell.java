package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.LoadingFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

/**
 * A feed cell that shows the text of its item: a feed item's display text, a person's section
 * header, the zero-state text or the loading text. A spacer shows nothing and takes its height.
 */
public class FeedItemCell extends LinearLayout implements FeedItemContentView {

    protected FeedItemViewHolder containerViewHolder;
    protected AbstractFeedItem feedItem;

    public FeedItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContainerViewHolder(FeedItemViewHolder viewHolder) {
        containerViewHolder = viewHolder;
    }

    @Override
    public void setFeedItem(AbstractFeedItem item, IPEPerson person) {
        feedItem = item;
        TextView textView = findViewById(R.id.wp_feed_item_text);
        CharSequence text = null;
        if (item instanceof FeedItem) {
            text = ((FeedItem) item).getDisplayText();
        } else if (item instanceof PersonFeedItem) {
            IPEPerson sectionPerson = ((PersonFeedItem) item).getPerson();
            text = sectionPerson == null ? null : sectionPerson.getName();
        } else if (item instanceof ZeroStateFeedItem) {
            text = ((ZeroStateFeedItem) item).getContent();
        } else if (item instanceof LoadingFeedItem) {
            text = getContext().getString(R.string.wp_home_feed_loading);
        }
        textView.setText(text);
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);

        if (item instanceof SpacerFeedItem && containerViewHolder != null) {
            ViewGroup.LayoutParams params = containerViewHolder.itemView.getLayoutParams();
            params.height = ((SpacerFeedItem) item).getHeight();
            containerViewHolder.itemView.setLayoutParams(params);
        }
    }
}
