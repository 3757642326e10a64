/*
 * Binds an announcement feed item onto a card. It decides whether the title, the body or both
 * appear, with the header taking the title or, failing that, the body. The body is indented to
 * line up under the header text. When the item has no built-in icon but does have an image URL,
 * that image becomes the header icon. initViews resolves the body view that bindFeedItem later
 * fills.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtils;
import com.brivitra.patientengagement.homepage.HomepageDimens;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.AnnouncementFeedItem;

/**
 * AnnouncementFeedCell creates the announcement feed cell view, including pulling out the data needed to
 * populate that view and connecting the view elements to it.
 */
public class AnnouncementFeedCell extends FeedCell {
    private MyChartTextView bodyText;

    public AnnouncementFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem feedItem) {
        super.bind(feedItem);
        if(feedItem instanceof AnnouncementFeedItem) {
            final AnnouncementFeedItem announcementFeedItem = (AnnouncementFeedItem) feedItem;

            String title = announcementFeedItem.getTitleDisplayText();
            String body = announcementFeedItem.getBodyDisplayText();
            // Title and body: the title goes in the header and the body below it. Title only: the
            // body is hidden. Body only: the body moves into the header as plain display text.
            // Neither: the body is hidden and the header keeps what the base binding set.
            if (!StringUtils.isNullOrWhiteSpace(title) && !StringUtils.isNullOrWhiteSpace(body)) {
                displayTextControl.setSemiBoldText(title);
                bodyText.setVisibility(VISIBLE);
                bodyText.setText(body);
            } else if (!StringUtils.isNullOrWhiteSpace(title)){
                displayTextControl.setSemiBoldText(title);
                bodyText.setVisibility(GONE);
            } else if (!StringUtils.isNullOrWhiteSpace(body)) {
                displayTextControl.setDisplayText(body, null);
                bodyText.setVisibility(GONE);
            } else {
                bodyText.setVisibility(GONE);
            }

            // Example: with an icon or image URL, the body starts at contentMargin plus iconSize,
            // clearing the header icon. Without either, it starts at contentMargin alone.
            float marginStart = HomepageDimens.contentMargin;
            if (announcementFeedItem.getIcon(getContext()) != null || !StringUtils.isNullOrWhiteSpace(announcementFeedItem.getImageUrl())) {
                // if icon displayed in header, then add that icon's dimension
                marginStart+= HomepageDimens.iconSize;
            }
            // update left margin to align with title text
            UiUtils.setMargins(getContext(), bodyText, null, null, null, null, marginStart, null);

            // Without a built-in icon, the image URL is shown as the header icon
            if (announcementFeedItem.getIcon(getContext()) == null && !StringUtils.isNullOrWhiteSpace(announcementFeedItem.getImageUrl())) {
                // The lambda reads the URL from the captured item when the image source is
                // queried, not at bind time.
                final ICacheableImageDataSource iCacheableImageDataSource = () -> announcementFeedItem.getImageUrl();
                displayTextControl.setFeedIconImageView(iCacheableImageDataSource);
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // bindFeedItem uses this view on every branch, so it must be resolved before any bind.
        bodyText = findViewById(R.id.wp_feed_announcement_body);
    }

    /**
     * This two-argument form is the constructor used when the view is inflated from XML.
     */
    public AnnouncementFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnouncementFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
