/*
 * Handles community broadcasts for the results fragment it was built with. A connection update
 * triggers a full refresh. A banner update shows the out-of-date banner with the status carried in
 * the intent, but only while the fragment says it needs a refresh. A null intent, a null action or
 * any other action does nothing.
 */
package com.brivitra.patientengagement.testresults.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.testresults.R;

class CommunityUpdateReceiver extends BroadcastReceiver {

    /**
     * The fragment whose refresh method, flag and banner this receiver drives.
     */
    final TestResultsFragment fragment;

    CommunityUpdateReceiver(TestResultsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action maps to an empty string, so the switch lands on the default
        // branch rather than throwing.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";

        switch (action) {
            case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
                fragment.refresh();
                break;
            case "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE":
                // The status comes from a serializable extra and is null if the extra is absent;
                // it is passed to the banner as is.
                CommunityDataSourceRefreshView.CommunityDataRefreshStatus status =
                        (CommunityDataSourceRefreshView.CommunityDataRefreshStatus) intent
                                .getSerializableExtra("epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY");
                // The banner is shown only when the fragment's needsRefresh flag is set; otherwise
                // the update is ignored.
                if (fragment.needsRefresh) {
                    // The banner text is built from the lower-cased results screen title plus the
                    // test-result warning string.
                    fragment.refreshBanner.updateBannerText(
                            fragment.getString(R.string.wp_test_results_activity_title)
                                    .toLowerCase(),
                            R.string
                                    .wp_community_organization_out_of_date_warning_testresult,
                            status
                    );
                    fragment.refreshBanner.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
