/*
 * The biometric prompt of an organization's biometric login: once the user is recognised, the
 * username and device token stored for biometric login are handed on to log in with.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener
import epic.mychart.android.library.prelogin.PreloginLogin

object BiometricUtils {

    /**
     * @param brandName The app's name at the organization
     * @param onSuccess Given the stored username and device token once the user is recognised
     * @param orgId The organization logged in to
     */
    @JvmStatic
    fun showBiometricPrompt(fragment: Fragment, brandName: String?, onSuccess: (String?, String?) -> Unit, orgId: String) {
        val listener = object : IWPOnLoginListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, deepLink: IWPDeepLink?) {}

            override fun getFragment(): Fragment = fragment

            override fun getFragmentActivity(): FragmentActivity? = fragment.activity
        }
        PreloginLogin.retrieveBiometricCredentials(listener, 0) { credentials ->
            credentials?.let { onSuccess(it.username, it.deviceToken) }
        }
    }
}
