/*
 * Broadcast receiver that, on any broadcast it receives, has the fragment rebuild its activity
 * buttons without looking at the intent.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final MyChartNowActivityFragment fragment;

    RefreshReceiver(MyChartNowActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
