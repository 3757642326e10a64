/*
 * Single quick-link button: a coloured circle holding a tinted icon, with a label, which shrinks
 * from a large grid cell to a small circle as progress rises. setStartFrame and placeAt supply the
 * start and end positions and sizes, and setModel or clear fill in the content. applyProgress
 * interpolates circle size, icon inset, and the label's position and fade from those values. A
 * click on the circle forwards the model's action to the feature listener.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.HomepageFeatureFactory;
import com.brivitra.patientengagement.homepage.R;

public class QuickLinkItemView extends QuickLinkItemBase implements View.OnClickListener {
    @Deprecated
    public QuickLinkItemView() {
        super();
    }

    public QuickLinkItemView(Context context) {
        super(context);
    }

    protected ImageLoaderImageView iconView;
    protected TextView labelView;
    protected FrameLayout circleView;

    /**
     * Package-visible so TintImageProcessor can read the icon tint colour from it.
     */
    QuickLinkModel model;

    @Override
    protected void refresh() {
        super.refresh();

        // The label is empty whenever there is no model, which is also the case during
        // construction.
        labelView.setText(model != null && model.getItem() != null ? model.getItem().getDisplayText() : "");

        if(iconSource != null) {
            iconView.setImage(iconSource, null, null, null, new TintImageProcessor(this));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        circleView.setBackground(circleBackground);

        CharSequence accessibilityContent = labelView.getText();
        // The view-all entry is announced with a dedicated string instead of its display text;
        // this match ignores case.
        if (model != null && model.getItem().getLaunchUri().equalsIgnoreCase(HomepageFeatureFactory.getViewAllAction(getContext()).getLaunchUri())){
            accessibilityContent = getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options);
        }
        circleView.setContentDescription(accessibilityContent);
    }

    @Override
    public void setProgress(float value) {
        super.setProgress(value);

        // Runs only on API 28 and above, where outline shadow colours exist, and only for the item
        // flagged in setModel. Its shadow fades from dark grey at progress 0 to white at 1.
        if (Build.VERSION.SDK_INT >= 28 && isCurrentUser) {
            int shadowColor = (Integer) new ArgbEvaluator().evaluate(value, Color.DKGRAY, Color.WHITE);
            circleView.setOutlineAmbientShadowColor(shadowColor);
            circleView.setOutlineSpotShadowColor(shadowColor);
        }
    }

    public void placeAt(float x, float y, float width) {
        // Shifts left by half the gap between label width and circle width, so the circle is
        // centred under the label, and up by half the circle width. For example, x=100,
        // textWidth=120 and width=80 give an end x of 80. smallSize is stored after setEndPosition
        // has already refreshed, so the new collapsed size shows from the next progress update.
        setEndPosition((int) x - (int) (textWidth - width) / 2, (int) y - (int) width / 2);
        smallSize = (int) width;
    }

    private Drawable circleBackground;
    @Override
    protected void bindViews(View contentView) {
        iconView = contentView.findViewById(R.id.wp_quicklink_icon);
        labelView = contentView.findViewById(R.id.wp_quicklink_text);
        circleView = contentView.findViewById(R.id.wp_quicklink_circle);

        // This is the only drawable refresh puts on the circle. It starts tinted white; setModel
        // or clear then recolours it.
        circleBackground = getResources().getDrawable(R.drawable.wp_menu_circle_background);
        UiUtil.colorifyDrawable(circleBackground, getResources().getColor(R.color.wp_White));

        if (Build.VERSION.SDK_INT >= 23) {
            labelView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
        }

        // These sizes are defaults: setStartFrame replaces textWidth and expandedSize, and placeAt
        // replaces smallSize.
        textWidth =
                getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_width);
        expandedSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded);
        smallSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
        margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        contentMargin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        contentMarginHalf = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);

        labelTopMargin= getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
    }

    private IImageDataSource iconSource;
    private boolean isCurrentUser;

    public void setModel(QuickLinkModel model) {

        // True when the model's launch URI equals the view-all action's, compared with case here.
        // Only setProgress reads this flag.
        isCurrentUser = model.getItem().getLaunchUri().equals(HomepageFeatureFactory.getViewAllAction(getContext()).getLaunchUri());
        UiUtil.colorifyDrawable(circleBackground, model.getBackgroundColor());
        this.model = model;
        if(model != null) {
            iconSource = model.getItem().getIcon(getContext());
            circleView.setOnClickListener(this);
        } else {
            iconSource = null;
            UiUtil.colorifyDrawable(circleBackground, getContext().getResources().getColor(R.color.wp_Grey));
            circleView.setOnClickListener(null);
        }
        refresh();
    }

    /**
     * Resets to an empty light grey placeholder. The circle keeps whatever click listener it had,
     * but onClick does nothing while the model is null.
     */
    public void clear() {
        model = null;
        labelView.setText("");
        iconSource = null;
        UiUtil.colorifyDrawable(circleBackground, Color.LTGRAY);
        refresh();
    }


    private int expandedSize;
    private int smallSize;
    private int margin;
    private int contentMargin;
    private int contentMarginHalf;
    private int labelTopMargin;

    private int textWidth;
    private static final float TEXT_PROGRESS_MULTIPLIER = 3f;

    @Override
    protected void applyProgress(float t) {
        super.applyProgress(t);
        // The circle shrinks from expandedSize at t=0 to smallSize at t=1, keeping width and
        // height equal.
        int w = interpolate(t, expandedSize, smallSize);
        int h = interpolate(t, expandedSize, smallSize);
        // These casts need the circle, icon and label each to sit directly inside a FrameLayout in
        // the inflated layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleView.getLayoutParams();
        params.height = h;
        params.width = w;
        circleView.setLayoutParams(params);

        // The icon's inset goes from the full general margin to the half margin as the circle
        // shrinks.
        int padding = interpolate(t, contentMargin, contentMarginHalf);
        FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();

        iconLayoutParams.setMargins(padding, padding, padding, padding);
        iconView.setLayoutParams(iconLayoutParams);

        // The label moves three times faster than the item: at t=0.2 it is 0.6 of the way, and
        // from t=1/3 on it is fully hidden.
        float targetTextProgress = t * TEXT_PROGRESS_MULTIPLIER;
        if (targetTextProgress > 1f) targetTextProgress = 1f;
        FrameLayout.LayoutParams textLp = (FrameLayout.LayoutParams) labelView.getLayoutParams();
        // The label starts labelTopMargin below the circle's bottom and ends the same distance
        // above it, sliding up under the circle while its alpha drops to 0.
        int topMarginY = params.topMargin + h + labelTopMargin;
        textLp.width = textWidth;
        int end = params.topMargin + h - labelTopMargin;
        int textTopMargin = interpolate(targetTextProgress, topMarginY, end);
        int textLeftMargin = textLp.leftMargin;
        int textRightMargin = textLp.rightMargin;
        int textBottomMargin = textLp.bottomMargin;
        textLp.setMargins(textLeftMargin, textTopMargin, textRightMargin, textBottomMargin);
        labelView.setLayoutParams(textLp);
        labelView.setAlpha(1 - targetTextProgress);
    }

    public void setStartFrame(float centerX, float centerY, float width) {
        // The width is the full cell, used as the label width. The circle is that width minus text
        // padding on each side, so 120 with padding 10 gives 100. expandedSize is set after
        // setStartPosition has already refreshed, so it takes effect on the next refresh.
        textWidth = (int) width;
        setStartPosition((int) centerX, (int) centerY);
        expandedSize = textWidth - getResources().getDimensionPixelSize(
                R.dimen.wp_quicklink_text_padding) * 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_hmp_quicklink;
    }

    public float getStartFrameBottom() {
        return getStartLocationFrameY() + getStartFrameHeight();
    }
    public float getStartFrameHeight() {
        // The label's height is 0 until it has been laid out, so before the first layout pass this
        // value leaves the label out.
        return expandedSize + labelView.getHeight() + margin;
    }

    @Override
    public void onClick(View v) {
        if (featureListener != null) {
            if(model != null && model.getItem() != null)
             featureListener.onFeedActionClick(v.getContext(), null, model.getItem());
        }
    }

    private FeedActionListener featureListener;

    public void setFeatureSelectionListener(FeedActionListener featureSelectionListener) {
        this.featureListener = featureSelectionListener;
    }
}
