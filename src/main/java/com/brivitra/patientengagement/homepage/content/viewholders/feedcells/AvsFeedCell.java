/*
 * Binds an after visit summary feed item. The feature name goes into the header, and the item's
 * visit details are passed to a FeedVisitDetailsControl, which renders them.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.AvsFeedItem;

/**
 * AvsFeedCell creates the after visit summary feed cell view, including pulling out the data needed to
 * populate that view and connecting the view elements to it.
 */
public class AvsFeedCell extends FeedCell {
    private FeedVisitDetailsControl visitDetailsControl;

    public AvsFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem feedItem) {
        super.bind(feedItem);
        // Other item types get only the base binding.
        if(feedItem instanceof AvsFeedItem) {
            final AvsFeedItem avsFeedItem = (AvsFeedItem) feedItem;
            displayTextControl.setSemiBoldText(avsFeedItem.getFeatureNameDisplayText());
            visitDetailsControl.setVisitDetails(avsFeedItem.getVisitDetails());
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // Must run before bindFeedItem, which dereferences this field without a null check.
        visitDetailsControl = findViewById(R.id.wp_hmp_visit_display);
    }

    public AvsFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvsFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
