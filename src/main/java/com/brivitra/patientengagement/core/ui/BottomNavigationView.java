package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;

import java.util.List;

/**
 * A row of tabs, each an icon over a label; a tap reports the tab's id to the listener.
 */
public class BottomNavigationView extends LinearLayout {

    /**
     * One tab: its id, icon, label and the count shown beside the label when above 0.
     */
    public static class NavigationItem {
        private final int id;
        private final IImageDataSource icon;
        private final String label;
        private final int badgeCount;

        public NavigationItem(int id, @Nullable IImageDataSource icon, String label, int badgeCount) {
            this.id = id;
            this.icon = icon;
            this.label = label;
            this.badgeCount = badgeCount;
        }
    }

    private INavigationItemClickListener mListener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the tabs.
     *
     * @param selectedId The id of the tab shown as selected, or -1 for none.
     * @param selectedColor The tint of the selected tab.
     * @param color The tint of the other tabs.
     * @param hideLabels Whether tabs show their icon only.
     * @param showBadges Whether badge counts are shown.
     * @param iconSize The size of the icons in pixels.
     */
    public void initTabs(List<NavigationItem> items, int selectedId, int selectedColor, int color,
                         boolean hideLabels, boolean showBadges, int iconSize) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (NavigationItem item : items) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER_HORIZONTAL);
            int tint = item.id == selectedId ? selectedColor : color;

            ImageLoaderImageView iconView = new ImageLoaderImageView(getContext());
            iconView.setImage(item.icon, null, null, null, null);
            iconView.setVisibility(item.icon != null ? VISIBLE : GONE);
            tab.addView(iconView, new LayoutParams(iconSize, iconSize));

            TextView labelView = new TextView(getContext());
            String label = item.label;
            if (showBadges && item.badgeCount > 0) {
                label = label + " (" + item.badgeCount + ")";
            }
            labelView.setText(label);
            labelView.setTextColor(ColorStateList.valueOf(tint));
            labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            labelView.setVisibility(hideLabels ? GONE : VISIBLE);
            tab.addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            final int id = item.id;
            tab.setContentDescription(item.label);
            tab.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onNavItemClicked(id);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setListener(INavigationItemClickListener listener) {
        mListener = listener;
    }
}
