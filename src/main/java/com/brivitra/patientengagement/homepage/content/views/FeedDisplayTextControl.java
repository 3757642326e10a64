package com.brivitra.patientengagement.homepage.content.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem;

/**
 * The text of a standard feed cell: the item's display text, or a semi-bold title set by the cell.
 */
public class FeedDisplayTextControl extends LinearLayout {
    private TextView displayStringView;

    public FeedDisplayTextControl(Context context) {
        super(context);
    }

    public FeedDisplayTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDisplayTextControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView getDisplayStringView() {
        if (displayStringView == null) {
            displayStringView = findViewById(R.id.wp_feed_display_string);
        }
        return displayStringView;
    }

    public void setFeedItem(FeedItem feedItem) {
        getDisplayStringView().setTypeface(Typeface.DEFAULT);
        getDisplayStringView().setText(feedItem.getDisplayText());
    }

    public void setSemiBoldText(String text) {
        getDisplayStringView().setTypeface(Typeface.DEFAULT_BOLD);
        getDisplayStringView().setText(text);
    }
}
