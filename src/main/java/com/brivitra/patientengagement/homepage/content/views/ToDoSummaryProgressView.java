/*
 * Shows a to-do summary: a heading, a large percentage label and a progress bar for completed
 * tasks out of a total. The child views are looked up on the first updateSummary call. That same
 * call reads the organization theme's tint color, if one is available, and uses it in place of the
 * default text and bar colors. updateSummary turns the counts into a rounded percent and passes it
 * to the heading, the label and the bar. setTextColor expects the child views to have been found
 * already.
 */
package com.brivitra.patientengagement.homepage.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

/**
 * Shows a progress bar of how many Tasks have been completed.
 */
public class ToDoSummaryProgressView extends LinearLayout {

    /**
     * A null value here means initViews has not run yet, and updateSummary checks it for that
     * reason.
     */
    public MyChartTextView topHeading;
    private MyChartTextView percentageText;
    private ProgressBar progressBar;

    //Colors set in initViews
    private int barBackgroundColor = rgbToColor(0.27f, 0.67f, 0.95f);
    /**
     * Defaults to the same color as the completion bar unless the theme tint or setTextColor
     * assigns it; applyStyle reapplies it every time a label's text is set.
     */
    private int textColor = rgbToColor(0.05f, 0.41f, 0.67f);
    /**
     * Default used when no theme is available; initViews replaces it with the tint color.
     */
    private int completionBarColor = rgbToColor(0.05f, 0.41f, 0.67f);

    public ToDoSummaryProgressView(Context context) {
        super(context);
    }

    void setTopText(String text, TextStyle style) {
        topHeading.setText(text);
        applyStyle(topHeading, style);
    }

    void setPercentageText(String text, TextStyle style) {
        percentageText.setText(text);
        applyStyle(percentageText, style);
    }

    /**
     * Converts a whole percent into the fraction the bar takes, so 38 becomes 0.38. The empty part
     * and the background both use barBackgroundColor.
     */
    void setBar(int completionPercentage) {
        progressBar.setCompletionPercentage((float) completionPercentage / 100f);
        progressBar.setEmptyBarColor(barBackgroundColor);
        progressBar.setBackgroundBarColor(barBackgroundColor);
        progressBar.setCompletionBarColor(completionBarColor);
    }

    /**
     * The labels must already have been found by initViews, which runs on the first updateSummary.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        this.topHeading.setTextColor(textColor);
        this.percentageText.setTextColor(textColor);
    }

    private void initViews() {
        topHeading = (MyChartTextView)this.findViewById(R.id.wp_top_heading);
        percentageText = (MyChartTextView)this.findViewById(R.id.wp_middle_percentage);
        progressBar = (ProgressBar)this.findViewById(R.id.wp_todo_progress_progress_bar);

        // Colors change only when the context, organization and theme are all non-null; otherwise
        // the default colors stay in place.
        OrganizationContext orgContext = ContextProvider.get().getContext();
        if(orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().getTheme() != null) {
            //The tint color is the color to show when tasks are completed
            int tintColor = orgContext.getOrganization().getTheme().getBrandedColor(this.getContext(), IPETheme.BrandedColor.TINT_COLOR);
            this.textColor = tintColor;
            // The bar background is the tint with alpha 0x4C, which is 76 of 255, about 30%
            // opacity.
            this.completionBarColor = tintColor;
            //The bar's background is the tint color with some alpha on it.
            this.barBackgroundColor = ColorUtils.setAlphaComponent(tintColor, 0x4C);
        }
    }

    /**
     * Styles other than LARGE and NORMAL leave the font ramp unchanged, but the current text color
     * is always applied.
     */
    private void applyStyle(MyChartTextView view, TextStyle style) {
        switch (style) {
            case LARGE:
                view.setFontRamp(FontRamp.H1);
                break;
            case NORMAL:
                view.setFontRamp(FontRamp.Body);
                break;
            default:
                break;
        }

        view.setTextColor(textColor);
    }

    enum TextStyle {
        LARGE, NORMAL
    }

    public ToDoSummaryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSummaryProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: 3 of 8 gives 37.5, which rounds to 38, so the label shows "38%" and the bar is set
     * to 0.38. With 2 of 0, percentOf returns NaN and Math.round gives 0, so the view shows "0%".
     */
    public void updateSummary(int completedCount, int totalCount, String topText) {
        if (topHeading == null) {
            initViews();
        }

        float percentage = this.percentOf(completedCount, totalCount);
        int rounded = Math.round(percentage);
        // A null or blank topText falls back to the default "completed" resource string.
        if (!StringUtils.isNullOrWhiteSpace(topText)) {
            this.setTopText(topText, TextStyle.NORMAL);
        } else {
            this.setTopText(getResources().getString(R.string.wp_homepage_todo_summary_completed), TextStyle.NORMAL);
        }

        this.setPercentageText(rounded + "%", TextStyle.LARGE);

        this.setBar(rounded);
    }

    /**
     * Treats 0 of 0 as 0% rather than the NaN that 0/0 would give. Only a nonzero value over a
     * zero whole returns NaN.
     */
    private float percentOf(float value, float whole) {
        if (value == 0f && whole == 0f) {
            return 0f;
        } else if (whole == 0f) {
            return Float.NaN;
        }
        return (value / whole) * 100f;
    }

    /**
     * Scales each 0–1 channel to 0–255, adds 0.5 and truncates to round, then packs the result as
     * opaque ARGB. Example: 0.27 gives 68.85, plus 0.5 is 69.35, which truncates to 69.
     */
    private static int rgbToColor(float r, float g, float b) {
        return 0xff << 24 | ((int) (r * 255.0f + 0.5f) << 16) | ((int) (g * 255.0f + 0.5f) << 8) | (int) (b * 255.0f + 0.5f);
    }
}
