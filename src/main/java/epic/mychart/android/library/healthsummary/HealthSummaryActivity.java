package epic.mychart.android.library.healthsummary;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.activities.ArrivalActivityHost;
import epic.mychart.android.library.utilities.ResourceColors;

/**
 * The health summary: a tab bar over a pager of the summary's lists.
 */
public class HealthSummaryActivity extends ArrivalActivityHost {

    ViewPager2 viewPager;
    private HealthSummaryReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_health_summary_activity);
        TabLayout tabLayout = findViewById(R.id.wp_health_summary_tabs);
        tabLayout.addOnTabSelectedListener(new HealthSummaryTabListener(this, ResourceColors.getColor(this, R.color.wp_health_summary_tab_selected)));
        for (int title : new int[] {R.string.wp_healthissues_title, R.string.wp_allergies_title, R.string.wp_screenings_title}) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.wp_health_summary_tab, tabLayout, false);
            ((TextView) tabView.findViewById(R.id.wp_healthsumamry_tabbar_textview)).setText(title);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        }
        viewPager = findViewById(R.id.wp_health_summary_pager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                if (position == 1) {
                    return new AllergiesFragment();
                }
                return position == 2 ? new ScreeningsFragment() : new HealthIssuesFragment();
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        mReceiver = new HealthSummaryReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the lists, e.g. after the connected organisations changed.
     */
    void reloadData() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HealthSummaryListFragment && fragment.getView() != null) {
                ((HealthSummaryListFragment<?>) fragment).loadData();
            }
        }
    }
}
