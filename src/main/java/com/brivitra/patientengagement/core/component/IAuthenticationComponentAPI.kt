/*
 * What the authentication component offers the rest of the app, and the login request that every
 * kind of sign-in is described by.
 */
package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import java.util.Optional

interface IAuthenticationComponentAPI : IComponentAPI {

    /** True when the current session was opened without the login screens (headless). */
    val isCurrentSessionHeadlessAuth: Boolean

    /**
     * Loads what the two-factor screens need from the server; exactly one of the callbacks runs.
     */
    fun loadTwoFactorInformation(
        userContext: UserContext,
        onSuccess: (TwoFactorInformation) -> Unit,
        onFailure: () -> Unit,
    )

    /** True when the user of the context may turn two-factor authentication on or off. */
    fun supportsTwoFactorOptIn(userContext: UserContext): Boolean

    /** The screen that enrolls the user in two-factor authentication, or null when none can. */
    fun getIntentForTwoFactorEnrollment(context: Context, userContext: UserContext, twoFactorInformation: TwoFactorInformation): Intent?

    /** The screen that asks the user for a two-factor code, or null when none can. */
    fun getIntentForTwoFactorAuthentication(context: Context, userContext: UserContext, twoFactorInformation: TwoFactorInformation): Intent?

    /**
     * Loads the user's full access to the patients' features; the optional callback runs when it
     * is done.
     */
    fun getFullFeatureAccessInformation(context: Context, onComplete: (() -> Unit)?)

    /** Selects the organization that a deep link names, for the user to log in to. */
    fun executeOrgSelectDeeplink(context: Context, orgId: String)

    /** Whether the pre-login onboarding leaves out its organization-selection page. */
    fun shouldSkipOnboardingOrgSelectionStep(context: Context): Boolean

    /** Opens the login of the organization with the id (the current one when null). */
    fun launchLoginWorkflow(context: Context, orgId: String?)

    /** Opens the sign-up of the organization with the id, when it offers one. */
    fun launchSignUpWorkflow(context: Context, orgId: String)

    /** True when a passkey kept for this organization on the device can be used to log in. */
    val isLocalPasskeyLoginAvailable: Boolean

    /** True when a passkey registered with the central login can be used to log in. */
    val isCentralPasskeyLoginAvailable: Boolean

    /** The SAML token the single sign-on of the current session returned, if any. */
    val samlToken: String?

    /** The theme of the organisations that preboarding set up, before anyone is signed in. */
    val currentPreLoginTheme: IPETheme?

    /**
     * What a restricted access token lets someone see before logging in.
     */
    enum class RestrictedAccessTokenType {
        PreloginCovidStatus,
    }

    /**
     * How registering a new central passkey ended.
     */
    enum class PasskeyCreationResult {
        SUCCESS,
        FAILURE,
        AUTH_EXPIRATION,
    }

    /**
     * The user's two-factor settings as the account settings show them.
     */
    interface ITwoFactorInformation {
        /** True when the organization lets the user turn two-factor authentication on or off. */
        fun allowOptIn(): Boolean

        fun isOptedIn(): Boolean
    }

    /**
     * One login attempt: where it goes, who logs in, with which kind of secret, and what follows.
     */
    open class LoginRequest @JvmOverloads constructor(
        val phonebookEntry: IPEPhonebookEntry,
        val username: String,
        val authValue: String,
        val authType: AuthType,
        val isAuthValueEncrypted: Boolean,
        val shouldRememberUsername: Boolean,
        val deepLink: IDeepLink?,
        val useLegacyAuthentication: Boolean,
        val isWithCentral: Boolean = false,
        val centralLoginRequestInfo: MyChartCentralLoginInfo? = null,
        val codeVerifier: String? = null,
    ) {
        /** The stored secondary login (biometric or passcode) this attempt uses, if any. */
        var secondaryLoginMethod: Optional<IMyChartRefComponentAPI.SecondaryLoginMethod> = Optional.empty()
            private set

        constructor(
            phonebookEntry: IPEPhonebookEntry,
            username: String,
            authValue: String,
            authType: AuthType,
            isAuthValueEncrypted: Boolean,
            shouldRememberUsername: Boolean,
            secondaryLoginMethod: IMyChartRefComponentAPI.SecondaryLoginMethod,
            deepLink: IDeepLink?,
            useLegacyAuthentication: Boolean,
        ) : this(phonebookEntry, username, authValue, authType, isAuthValueEncrypted, shouldRememberUsername, deepLink, useLegacyAuthentication) {
            this.secondaryLoginMethod = Optional.of(secondaryLoginMethod)
        }

        enum class AuthType {
            PASSWORD,
            TOKEN,
            DEVICE_TOKEN,
            PASSKEY,
            CENTRAL_ACCESS_TOKEN,
            OAUTH_TOKEN,
        }
    }
}
