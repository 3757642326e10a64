/*
 * Listens for the web-session-cleared broadcast and hands it to the manager of one web-view
 * fragment. The fragment is held only through a weak reference, so this receiver does not keep it
 * alive. Callers set fragment and register the receiver with filter; onReceive then passes that
 * fragment to its manager.
 */
package com.brivitra.patientengagement.core.mychartweb.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

/**
 * A receiver for broadcasts of `ACTION_WEB_SESSION_CLEARED`.
 */
class WebSessionClearedBroadcastReceiver : BroadcastReceiver() {

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        /**
         * An action indicating that a web session has been cleared.
         */
        const val ACTION_WEB_SESSION_CLEARED = "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_SESSION_CLEARED"

        /**
         * Returns an [IntentFilter] that will correctly filter broadcasts for this receiver.
         */
        @JvmStatic
        val filter: IntentFilter
            get() = intentFilterOf(ACTION_WEB_SESSION_CLEARED)
    }

    /**
     * Starts empty, so broadcasts that arrive before fragment is set do nothing.
     */
    private var weakFragment: WeakReference<MyChartWebViewFragment?> = WeakReference(null)

    /**
     * A fragment whose manager will be triggered to handle a web session being cleared. If the
     * fragment is not set or its weak reference has been collected, nothing is triggered.
     */
    var fragment: MyChartWebViewFragment?
        get() = weakFragment.get()
        set(value) { weakFragment = WeakReference(value) }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents with any other action are ignored.
        when (intent.unwrapAction()) {
            ACTION_WEB_SESSION_CLEARED -> {
                weakFragment.get()?.let {
                    // The fragment itself is passed, so the manager knows which view's session to
                    // handle.
                    it.manager.onWebSessionCleared(it)
                }
            }
        }
    }
}
