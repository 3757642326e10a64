/*
 * A compound banner card that inflates its layout into itself and keeps references to the inner
 * root, icon, title and subtext views. Every constructor calls initViews, so those references
 * exist before any setter runs, and each setter changes only the cached children. Callers fill in
 * text and icon, then can adjust background color, size preset, title visibility and the icon's
 * accessibility text.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

public class BannerCardView extends LinearLayout {

    private LinearLayout rootLayout;
    private MyChartTextView titleView;
    private MyChartTextView subtextView;
    private ImageView iconView;

    public BannerCardView(Context context) {
        super(context);
        initViews();
    }

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout's children to this LinearLayout.
        // rootLayout is therefore the inner banner root, not this view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wp_banner_card, this);
        rootLayout = rootView.findViewById(R.id.wp_banner_root);
        iconView = rootView.findViewById(R.id.wp_banner_icon);
        titleView = rootView.findViewById(R.id.wp_banner_title);
        subtextView = rootView.findViewById(R.id.wp_banner_subtext);
    }

    public void setContent(String title, String subtext, Drawable icon) {
        titleView.setText(title);
        setSubtextAndIcon(subtext, icon);
    }

    /**
     * Also used on its own to update the subtext and icon while leaving the title as it is.
     */
    public void setSubtextAndIcon(String subtext, Drawable icon) {
        subtextView.setText(subtext);
        iconView.setImageDrawable(icon);
    }

    public void setCardColor(int color, int borderColor) {
        // Only a GradientDrawable background is recolored. Any other background type leaves the
        // card's color as it is.
        Drawable background = rootLayout.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
            gradientDrawable.setColor(color);
        }
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setBannerSize(BannerSize size) {
        float titleTextSize;
        float subtextTextSize;
        int iconSize;
        // Small gives 13sp title, 11sp subtext and a 24dp icon. Any other value, Normal included,
        // falls to the default of 16sp, 13sp and 30dp. A null size throws when the switch reads
        // it.
        switch (size) {
            case Small:
                titleTextSize = 13f;
                subtextTextSize = 11f;
                iconSize = 24;
                break;
            default:
                titleTextSize = 16f;
                subtextTextSize = 13f;
                iconSize = 30;
                break;
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        subtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextTextSize);
        // The dp size is converted and rounded to whole pixels, then used for both width and
        // height so the icon stays square. This relies on the icon already having layout params
        // from inflation.
        int iconSizePX = Math.round(UiUtil.convertDPtoPX(getContext(), iconSize));
        iconView.getLayoutParams().height = iconSizePX;
        iconView.getLayoutParams().width = iconSizePX;
    }

    /**
     * Sets the text that accessibility services read for the icon.
     */
    public void setupIconAx(String ax) {
        iconView.setContentDescription(ax);
    }

    public enum BannerSize {Small, Normal}
}
