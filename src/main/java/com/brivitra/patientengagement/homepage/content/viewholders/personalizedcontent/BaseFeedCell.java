package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.VisitDisplayDetails;

/**
 * A promoted card that chooses its own content layout (getLayoutResId), inflated into it once the
 * cell itself has been inflated; bindViews then looks up its views. bindItem binds an item as a
 * promoted card and labels the card's outline with the status of the item's visit, when the cell
 * has one for it.
 */
public abstract class BaseFeedCell extends PromotedFeedCell {

    public BaseFeedCell(Context context) {
        super(context);
    }

    public BaseFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    protected void onFinishInflate() {
        inflate(getContext(), getLayoutResId(), this);
        super.onFinishInflate();
    }

    @Override
    public final void findViews() {
        bindViews();
    }

    protected void bindViews() {
        super.findViews();
    }

    public void bindItem(BaseFeedItem item) {
        bind(item);
        VisitDisplayDetails details = extractVisitDetails(item);
        String statusText = details != null ? getStatusText(details) : null;
        if (statusText != null) {
            setOutlineText(statusText);
        }
    }

    /**
     * Ends a binding: the card is announced by the title it now shows, which the cell may have
     * replaced after the base binding.
     */
    protected void bindFeedItem(FeedItem item) {
        MyChartTextView title = _displayTextControl.getDisplayStringTextView();
        MyChartCardView card = get_cardView();
        if (card != null && title != null && title.getText() != null && title.getText().length() > 0) {
            card.setContentDescription(title.getText());
            card.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    protected VisitDisplayDetails extractVisitDetails(BaseFeedItem item) {
        return null;
    }

    /**
     * @return the label of the card's outline for the visit, or null to leave the outline as the
     * base binding set it
     */
    protected String getStatusText(VisitDisplayDetails details) {
        return null;
    }

    protected boolean isTelehealthVisit(BaseFeedItem item) {
        return false;
    }
}
