/*
 * Launches coroutines tied to the whole app process rather than to one screen.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.webkit.CookieManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun newCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
    // Jobs outlive any single activity or fragment.
    return ProcessLifecycleOwner.get().lifecycleScope.launch {
        block()
    }
}

/**
 * The web session that the app's web screens share with the organisation's site.
 */
object WebSessionManager {

    /**
     * Whether web pages are requested with the current calls, which can switch the proxy subject
     * by the patient in the path; the organisation's server here answers them.
     */
    @JvmStatic
    fun supportsProxySwitchMode(): Boolean = true

    /**
     * Ends the web session of the user who signed out: the web screens' cookies are dropped, so
     * the next user's web screens start a session of their own.
     */
    @JvmStatic
    fun resetState() {
        CookieManager.getInstance().removeAllCookies(null)
    }
}
