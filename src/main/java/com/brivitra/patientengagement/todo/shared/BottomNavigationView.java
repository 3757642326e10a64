package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.drawables.DrawableTinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility view to display a Bottom Navigation bar with the provided navigation items.
 */

public class BottomNavigationView extends LinearLayout implements OnNavItemClickListener {

    /**
     * -1 marks no tint, so an opaque white (also -1 as an int) can't be used as a tint color.
     */
    private int tintColor = -1;
    private OnNavItemClickListener listener;
    /**
     * Stays null until setItems runs; setBadgeCount checks for this, but onNavItemClicked does
     * not.
     */
    private List<NavItemView> navItems;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Updates every item with a matching id, not only the first.
     */
    public void setBadgeCount(int itemResId, int itemCount) {
        if (navItems != null) {
            for (int i = 0; i < navItems.size(); i++) {
                if (navItems.get(i).getItem().id == itemResId) {
                    navItems.get(i).setBadgeCount(itemCount);
                }
            }
        }
    }

    /**
     * Creates a fresh tracking list but does not remove views already added, so calling this again
     * appends more views after the old ones.
     */
    public void setItems(List<NavItemData> items, int selectedId) {

        navItems = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Equal weight on every item shares the bar width evenly.
        layoutParams.weight = 1;

        for (int i = 0; i < items.size(); i++) {
            // Inflated with attachToRoot false so it can be added with the weighted params below.
            View innerView = inflater.inflate(R.layout.wp_todo_bottom_navigation_item, this, false);
            addView(innerView, layoutParams);

            navItems.add(new NavItemView(items.get(i), innerView, items.get(i).id == selectedId, this));
        }
    }

    /**
     * Tells the outside listener first, then moves selection so only the clicked id stays
     * selected; items already in the right state are skipped and do not animate.
     */
    @Override
    public void onNavItemClicked(int id) {
        if (listener != null) {
            listener.onNavItemClicked(id);
        }

        for (int i = 0; i < navItems.size(); i++) {
            if (navItems.get(i).selected && navItems.get(i).item.id != id) {
                navItems.get(i).setSelected(false);
            } else if (!navItems.get(i).selected && navItems.get(i).item.id == id) {
                navItems.get(i).setSelected(true);
            }
        }
    }

    public void setListener(OnNavItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read only while items are built or their state changes, so call this before setItems for it
     * to affect existing items.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Encapsulates the details of a Navigation item
     */
    public static class NavItemData {
        private int id;
        private Drawable icon;
        private String label;
        private int badgeCount;

        /**
         * Construct a new instance of a NavItem object
         * @param id id of the navigation item
         * @param icon drawable asset for the icon for the navigation item
         * @param label String label for the navigation item
         * @param badgeCount initial badge count for the navigation item
         */
        public NavItemData(int id, Drawable icon, String label, int badgeCount) {
            this.id = id;
            this.icon = icon;
            this.label = label;
            this.badgeCount = badgeCount;
        }
    }

    /**
     * Encapsulates the view details for a Navigation item
     */
    protected class NavItemView implements OnClickListener {

        ImageView icon;
        TextView label;
        private NavItemData item;
        private TextView badge;
        private boolean selected;
        private OnNavItemClickListener listener;

        /**
         * Construct a new instance of a NavItem object
         * @param item the navigation item data
         * @param view a view reference to display navigation item
         * @param selected selected state of the navigation item
         * @param listener click listener for the navigation item
         */
        NavItemView(NavItemData item, View view, boolean selected, OnNavItemClickListener listener) {
            this.item = item;
            this.selected = selected;
            this.listener = listener;

            icon = (ImageView) view.findViewById(R.id.wp_icon);
            label = (TextView) view.findViewById(R.id.wp_label);
            badge = (TextView) view.findViewById(R.id.wp_count);

            // Sets a ripple background in the tint color only if a tint is set.
            if (tintColor != -1) {
                ColorStateList colors = ColorStateList.valueOf(tintColor);
                view.setBackground(new RippleDrawable(colors, null, null));
            }

            view.setOnClickListener(this);
            bindViews();
            // Initial state is shown without animation.
            updateState(selected, false);
        }

        //region Private methods

        /**
         * Animate the text size of the label view
         * @param textSizeFrom starting text size value of the label view
         * @param textSizeTo ending text size value of the label view
         */
        private void animateTextSize(float textSizeFrom, float textSizeTo) {
            ValueAnimator animator = ValueAnimator.ofFloat(textSizeFrom, textSizeTo);
            // Runs for 300 ms, the same as the padding animation, so both move together.
            animator.setDuration(300);
            animator.addUpdateListener(new TextSizeAnimatorListener(this));
            animator.start();
        }

        /**
         * Updates the label and badge views after a model change
         */
        private void bindViews() {
            icon.setImageDrawable(item.icon);
            label.setText(item.label);

            // Zero or negative counts hide the badge; INVISIBLE keeps its layout space, so the
            // item does not shift.
            if (item.badgeCount > 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(item.badgeCount + "");
            } else {
                badge.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Animates the top padding of the navigation item's icon view
         * @param paddingFrom starting padding value of the icon view
         * @param paddingTo ending padding value of the icon view
         */
        private void animateTopPadding(float paddingFrom, float paddingTo) {
            // TopMarginAnimatorListener puts these values in the icon's top margin, cutting
            // fractions off when casting to int.
            ValueAnimator animator = ValueAnimator.ofFloat(paddingFrom, paddingTo);
            animator.setDuration(300);
            animator.addUpdateListener(new TopMarginAnimatorListener(this));
            animator.start();
        }

        //endregion

        //region Internal methods

        /**
         * Getter method to get the data object for this navigation item
         * @return the navigation item data
         */
        NavItemData getItem() {
            return item;
        }

        /**
         * Updates the view to display the new badge count
         * @param newCount the new badge count
         */
        void setBadgeCount(int newCount) {
            item.badgeCount = newCount;
            Drawable currentIcon = icon.getDrawable();
            bindViews();
            icon.setImageDrawable(currentIcon);
        }

        /**
         * Select the navigation item
         * @param selected select or deselect the item
         */
        public void setSelected(boolean selected) {
            updateState(selected, true);
        }

        /**
         * Update the view based on the state of the navigation item
         * @param selected select or deselect the item
         * @param animate animate the view when making any changes based on the state
         */
        void updateState(boolean selected, boolean animate) {
            // The animation runs only when the state truly changes, so picking an already selected
            // item leaves its size unchanged.
            if (selected) {
                if (animate && !this.selected) {

                    animateTextSize(
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));

                    animateTopPadding(
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));

                }
                // With no tint set, a selected item keeps the colors from its previous state.
                if (tintColor != -1) {
                    label.setTextColor(tintColor);

                    //Tint selected nav item with tintColor.
                    Drawable tintedIcon = DrawableTinter.tintDrawable(item.icon, tintColor);
                    icon.setImageDrawable(tintedIcon);
                }

            } else {
                if (animate && this.selected) {

                    animateTextSize(
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));

                    animateTopPadding(
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }

                int appColor = ContextCompat.getColor(getContext(), R.color.wp_TabBarItemColor);
                label.setTextColor(appColor);

                //Default Tab Color
                Drawable tintedIcon = DrawableTinter.tintDrawable(item.icon, appColor);
                icon.setImageDrawable(tintedIcon);
            }
            // Stored last, since the checks above compare against the old state.
            this.selected = selected;
        }

        //endregion

        @Override
        public void onClick(View v) {
            // The listener is the owning bar, which forwards the id and updates selection.
            listener.onNavItemClicked(item.id);
        }
    }
}
