/*
 * What the login component needs from the application that hosts it: its feature switches, the
 * steps it runs during a login, and the account workflows it can start before login. The
 * application registers its implementation with setInstance when it starts; until then the login
 * screens and LoginHelper treat the host as missing.
 */
package com.brivitra.patientengagement.authentication

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme

interface IAuthenticationComponentHostingApplication {
    /** True when logins must use the legacy (non-headless) authentication. */
    val isHeadlessAuthDisabled: Boolean

    val isSecondaryLoginFeatureAvailable: Boolean

    val isPasscodeLoginFeatureAvailable: Boolean

    val isBiometricLoginFeatureAvailable: Boolean

    /**
     * Called once the authenticate web service accepted the login, before the remaining steps.
     */
    fun onInitialLoginCompleted(context: Context, response: AuthenticateResponse, phonebookEntry: IPEPhonebookEntry, pushNotificationDetails: String?)

    fun onPatientsLoaded(patients: List<MyChartPatient>, accessVersion: Int)

    fun performLoadingBrandingTasks(context: Context)

    /** Loads the organization's custom strings and reports whether that succeeded. */
    fun loadCustomStrings(callback: (Boolean) -> Unit)

    fun performAsyncLoginTasks(context: Context)

    /** The screen that changes an expired password, or null when the host has none. */
    fun getPasswordChangeExpireActivity(context: Context): Intent?

    /** The last login step; false fails the login. */
    fun handleLoginCompleted(context: Context, isWithCentral: Boolean): Boolean

    fun convertLegacyCacheStringToTheme(cacheString: String?): IPETheme?

    fun getLegacyCacheStringForTheme(theme: IPETheme): String?

    fun canLaunchResetPasswordWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry): Boolean

    fun canLaunchForgotUsernameWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry): Boolean

    fun canLaunchForgotPasswordWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry): Boolean

    fun canLaunchSignUpWorkflow(phonebookEntry: IPEPhonebookEntry): Boolean

    fun launchForgotUsernameWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry, theme: IPETheme)

    fun launchForgotPasswordWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry, theme: IPETheme)

    fun launchSignUpWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry, theme: IPETheme, launchArgs: Map<String, String>?)

    companion object {
        private var instance: IAuthenticationComponentHostingApplication? = null

        @JvmStatic
        fun getInstance(): IAuthenticationComponentHostingApplication? = instance

        @JvmStatic
        fun setInstance(hostingApplication: IAuthenticationComponentHostingApplication?) {
            instance = hostingApplication
        }
    }
}
