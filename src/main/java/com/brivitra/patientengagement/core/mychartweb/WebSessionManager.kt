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
        sessionSetUp = false
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Told whether the web session could be set up before a web screen loads its page.
     */
    fun interface IWebSessionEventListener {
        fun onComplete(succeeded: Boolean)
    }

    /** Whether a web session has been set up since the last reset. */
    private var sessionSetUp = false

    /** How many web screens are launching with a login (jump) token now. */
    private var jumpTokenLaunches = 0

    /**
     * Sets up the web session for a web screen that is about to load: the cookie store must
     * accept the organisation's session cookies. The listener hears whether that succeeded.
     */
    @JvmStatic
    fun prepareForWebViewLaunch(listener: IWebSessionEventListener?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        sessionSetUp = cookieManager.acceptCookie()
        listener?.onComplete(sessionSetUp)
    }

    /**
     * Whether a web session was set up and not reset since.
     */
    @JvmStatic
    fun hasSessionSetUp(): Boolean = sessionSetUp

    /**
     * Marks a web screen as launching with a login token; its session stays set up until the
     * matching end.
     */
    @JvmStatic
    @Synchronized
    fun startJumpTokenLaunchLock() {
        jumpTokenLaunches++
    }

    @JvmStatic
    @Synchronized
    fun endJumpTokenLaunchLock() {
        if (jumpTokenLaunches > 0) {
            jumpTokenLaunches--
        }
    }
}
