/*
 * Recolors health summary tabs as the selection changes. A selected tab's icon and text take the
 * color given to the constructor, and the activity's view pager moves to that tab's position. An
 * unselected tab returns to the wp_TabBarItemColor resource color, and reselecting does nothing.
 * Every tab needs a custom view holding both the icon and text views, or the lookups fail on a
 * null view.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ResourceColors;

class HealthSummaryTabListener implements TabLayout.OnTabSelectedListener {

    final HealthSummaryActivity activity;
    final int tabColor;

    HealthSummaryTabListener(HealthSummaryActivity activity, int tabColor) {
        this.activity = activity;
        this.tabColor = tabColor;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        ImageView tabIcon = customView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
        TextView tabText = customView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
        UiUtil.colorifyDrawable(tabIcon.getDrawable(), tabColor);
        tabText.setTextColor(tabColor);
        int position = tab.getPosition();

        // The pager may still be null, in which case only the colors change.
        if (activity.viewPager!=null) {
            activity.viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        ImageView tabIcon = customView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
        TextView tabText = customView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
        // The unselected color is read from resources on each call rather than stored like the
        // selected color.
        int textColor = ResourceColors.getColor(activity, R.color.wp_TabBarItemColor);
        UiUtil.colorifyDrawable(tabIcon.getDrawable(), textColor);
        tabText.setTextColor(textColor);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Do nothing.
    }
}
