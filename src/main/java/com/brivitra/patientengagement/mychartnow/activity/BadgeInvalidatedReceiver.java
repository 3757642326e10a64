/*
 * Broadcast receiver that reacts to badge-invalidated broadcasts by asking the fragment to reload
 * the badge count for one activity, but only when the broadcast's encounter matches the fragment's
 * own encounter.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.EncounterContext;

class BadgeInvalidatedReceiver extends BroadcastReceiver {
    final MyChartNowActivityFragment fragment;

    BadgeInvalidatedReceiver(MyChartNowActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras are required; a broadcast missing either one is ignored.
        if (intent.hasExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY") &&
                intent.hasExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER"))
        {
            // Get the encounter context
            EncounterContext encounterContext = intent.getParcelableExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER");
            // Pull out the activity
            String activityDescriptor = intent.getStringExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY");
            // If the encounter matches, then we can continue to the badge count refresh
            if (encounterContext.isSameEncounter(fragment.getEncounterContext())) {
                // The fragment looks for the feature whose activity descriptor matches and issues
                // the badge-count web service for it.
                fragment.loadBadgeCount(activityDescriptor);
            }
        }
    }
}
