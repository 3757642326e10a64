package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

object WebViewUtil {

    /**
     * Action of the local broadcast on which the app's MyChart web views reload their pages.
     */
    const val ACTION_REFRESH = "MyChartWebViewFragmentManager.ACTION_REFRESH"

    /**
     * Asks every open MyChart web view to reload.
     */
    @JvmStatic
    fun reloadWebViews(context: Context) {
        BroadcastManager.sendLocalBroadcast(context, ACTION_REFRESH)
    }
}
