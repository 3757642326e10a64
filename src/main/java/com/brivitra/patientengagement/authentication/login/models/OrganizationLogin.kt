/*
 * One organization on the login screen: its phonebook entry, the pre-login features it turned on,
 * and how the last login attempt against it was made. A self-submitted app has exactly one, made
 * from its own web server.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import java.util.concurrent.ConcurrentHashMap

class OrganizationLogin private constructor(phonebookEntry: IPEPhonebookEntry) {

    var phonebookEntry: IPEPhonebookEntry = phonebookEntry
        private set

    val orgId: String
        get() = phonebookEntry.orgId

    /** The organization's name, when its entry is an organization. */
    val orgName: String?
        get() = (phonebookEntry as? IPEOrganization)?.organizationName

    /** The colours of the organization's login screens. */
    fun getLoginTheme(context: Context): LoginTheme = LoginTheme(context, phonebookEntry)

    /** The pre-login features from the organization's login configuration, once loaded. */
    var preloginFeatures: PreloginFeatures? = null

    /** How the latest login against this organization was attempted. */
    var lastAttemptType: LoginAttemptType? = null

    enum class LoginAttemptType {
        UsernamePassword,
        WithCentralPassword,
        Passkey,
        WithCentralPasskey,
        CentralAccessToken,
        Token,
        OAuthToken,
        Biometric,
        Passcode,
    }

    class PreloginFeatures(private val features: Collection<SupportedPreloginFeatures>) {
        fun isPreloginFeatureAvailable(feature: SupportedPreloginFeatures): Boolean = features.contains(feature)
    }

    companion object {
        private val sInstances = ConcurrentHashMap<String, OrganizationLogin>()

        /**
         * The organization of a self-submitted app, one per organization id, so the attempt type
         * and loaded features persist between logins.
         */
        @JvmStatic
        fun getSelfSubmittedInstance(phonebookEntry: IPEPhonebookEntry): OrganizationLogin {
            val org = sInstances.getOrPut(phonebookEntry.orgId) { OrganizationLogin(phonebookEntry) }
            // The web server is read anew from the settings each time; the latest one is used.
            org.phonebookEntry = phonebookEntry
            return org
        }
    }
}
