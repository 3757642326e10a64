/*
 * Header cell for one person in the feed. It shows the person's name in their text color, their
 * icon, and a badge with the count of feed items tinted in the person's color. It also sets a
 * pluralized accessibility description built from the count and the name.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomepageDimens;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.PersonFeedItem;

public class PersonFeedCell extends BaseViewHolder {
    private MyChartTextView personName;
    private PersonImageView personIcon;
    private TextView feedTotalView;

    public PersonFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);
        if (baseFeedItem instanceof PersonFeedItem) {
            PersonFeedItem personFeedItem = (PersonFeedItem) baseFeedItem;
            // The name and its color both come from the item's person, resolved against the name
            // view's context.
            personName.setText(personFeedItem.getPerson().getNickname(personName.getContext(), true));
            personName.setTextColor(personFeedItem.getPerson().getTextColor(personName.getContext()));
            personIcon.setPerson(personFeedItem.getPerson(), HomepageDimens.getPersonIconSize(getContext()));

            // Set the feed item total
            if (personFeedItem.getFeedTotal() == 0) {
                feedTotalView.setVisibility(GONE);
            } else {
                feedTotalView.setVisibility(VISIBLE);
                // The empty-string concatenation turns the int total into text for the badge.
                feedTotalView.setText(personFeedItem.getFeedTotal() + "");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.wp_notification_background);
                UiUtil.colorifyDrawable(drawable, personFeedItem.getPerson().getColor(getContext()));
                feedTotalView.setBackground(drawable);
            }
            // getQuantityString picks the plural form from the total, such as the one form for 1
            // or the other form for 3, and formats it with the total and the name shown above.
            setContentDescription(getResources().getQuantityString(R.plurals.wp_homepage_accessibility_feed_header_text, personFeedItem.getFeedTotal(), personFeedItem.getFeedTotal(), personName.getText()));
            setFocusable(true);
        }
    }

    @Override
    public void findViews() {
        personName = findViewById(R.id.wp_person_name);
        personIcon = findViewById(R.id.wp_person_icon);
        feedTotalView = findViewById(R.id.wp_feed_item_total);
    }

    public PersonFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
