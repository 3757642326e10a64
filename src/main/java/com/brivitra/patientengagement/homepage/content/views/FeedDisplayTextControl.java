package com.brivitra.patientengagement.homepage.content.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem;

/**
 * The text of a standard feed cell: the item's display text, or a semi-bold title set by the cell,
 * with an optional sub text below it.
 */
public class FeedDisplayTextControl extends LinearLayout {
    private TextView displayStringView;
    private TextView subtextView;

    /**
     * The background the text sits on: none, the theme's success colour or its warning colour.
     */
    public enum DisplayStyle {
        NEUTRAL,
        SUCCESS,
        WARNING
    }

    public FeedDisplayTextControl(Context context) {
        super(context);
    }

    public FeedDisplayTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDisplayTextControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getDisplayStringTextView() {
        if (displayStringView == null) {
            displayStringView = findViewById(R.id.wp_feed_display_string);
        }
        return displayStringView;
    }

    public TextView getSubtextTextView() {
        if (subtextView == null) {
            subtextView = findViewById(R.id.wp_feed_sub_display_string);
        }
        return subtextView;
    }

    public void setFeedItem(FeedItem feedItem) {
        getDisplayStringTextView().setTypeface(Typeface.DEFAULT);
        getDisplayStringTextView().setText(feedItem.getDisplayText());
        setSubtext(null);
    }

    public void setSemiBoldText(String text) {
        getDisplayStringTextView().setTypeface(Typeface.DEFAULT_BOLD);
        getDisplayStringTextView().setText(text);
    }

    /**
     * Shows a text with a sub text under it; a blank sub text is hidden.
     */
    public void setDisplayText(String text, String subtext) {
        getDisplayStringTextView().setTypeface(Typeface.DEFAULT);
        getDisplayStringTextView().setText(text);
        setSubtext(subtext);
    }

    private void setSubtext(String subtext) {
        if (StringUtils.isNullOrWhiteSpace(subtext)) {
            getSubtextTextView().setText(null);
            getSubtextTextView().setVisibility(View.GONE);
        } else {
            getSubtextTextView().setText(subtext);
            getSubtextTextView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the image beside the text, in the control's icon view; no image hides it.
     */
    public void setFeedIconImageView(IImageDataSource imageDataSource) {
        ImageLoaderImageView iconView = findViewById(R.id.wp_feed_display_icon);
        iconView.setImage(imageDataSource, null, null, null, null);
        iconView.setVisibility(imageDataSource == null ? View.GONE : View.VISIBLE);
    }

    public void setStyle(DisplayStyle style) {
        OrganizationContext context = ContextProvider.get().getContext();
        IPETheme theme = context != null && context.getOrganization() != null ? context.getOrganization().getTheme() : null;
        if (style == DisplayStyle.NEUTRAL) {
            setBackground(null);
        } else if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), style == DisplayStyle.SUCCESS
                    ? IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR : IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }
}
