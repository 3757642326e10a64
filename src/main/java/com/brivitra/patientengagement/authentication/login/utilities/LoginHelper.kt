/*
 * Drives a login from one of the public perform*Login entry points through the authentication web
 * service, triage of its response, and the follow-up steps, reporting progress as local
 * broadcasts. Each entry point records the attempt type and calls performLogin, which guards with
 * alreadyLoggingIn, broadcasts START_LOGIN and runs the service. handleAuthResponse then either
 * ends the attempt through handleError or starts completeFullLoginAsync, a fixed order of
 * suspending steps, many of which launch an activity and wait in awaitFirstBroadcast. Flags on
 * data.loginState let each step run once per response. The remaining helpers read event extras and
 * fill defaults on LoginFeature items.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TermsStatus
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.PasskeyLoginRequest
import com.brivitra.patientengagement.authentication.login.models.SupportedPreloginFeatures
import com.brivitra.patientengagement.authentication.login.models.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.component.util.getDeepLinkManager
import com.brivitra.patientengagement.core.component.util.getHomePageApi
import com.brivitra.patientengagement.core.component.util.getOnboardingApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.io.Serializable

/**
 * Performs all of the steps required to complete the login workflow, including the authentication,
 * two factor setup or authentication, the expired password workflow and loading the accessible patients.
 */
object LoginHelper {
    /**
     * Key for the deep link extra read from the ref tasks completion broadcast in
     * performMyChartRefAsyncLogin; unlike the keys below it is not prefixed with LoginHelper, so
     * it has to match the key used by whatever sends that broadcast.
     */
    private const val LAUNCH_DEEP_LINK_KEY = "DeepLinkMainActivity_launchDeepLink"
    /**
     * The keys from here down name the extras that sendLoginEvent writes on each login event
     * intent, and the public getters read them back; renaming a key on one side only would
     * silently make the getter return its default.
     */
    private const val LOGIN_EVENT_CODE_KEY = "LoginHelper.LoginEventCode"
    private const val LOGIN_RESULT_CODE_KEY = "LoginHelper.LoginResultCode"
    private const val LOGIN_DEEP_LINK_KEY = "LoginHelper.DeepLink"
    /**
     * Public, unlike its siblings, so receivers of a LOGIN_ERROR event can pull the attached
     * ReportableIssue out of the intent under this key.
     */
    const val LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue"
    private const val LOGIN_ORG_ID_KEY = "LoginHelper.OrgId"
    private const val LOGIN_IS_TOKEN_KEY = "LoginHelper.IsTokenLogin"
    /**
     * Preference key and file used by saveLastLoginOrg to write, and getLastLoginOrg to read, the
     * org id of the most recent login that reached the full login phase.
     */
    private const val LOGIN_LAST_ORG_KEY = "LastLoginOrgId"
    private const val LOGIN_LAST_ORG_PREFS = "LoginHelper_Prefs"

    /**
     * This represents the deepLink that is being used to launch the application.
     */
    private var deepLinkForLaunch: IDeepLink? = null

    /**
     * An enumeration of possible login issues
     */
    enum class LoginEventCode(val value: Int) {
        /**
         * Unknown Code
         */
        UNKNOWN(-1),

        /**
         * Login flow has started
         */
        START_LOGIN(1),

        /**
         * An error occured, and the login workflow has been terminated
         */
        LOGIN_ERROR(2),

        /**
         * The login workflow has been completed successfully
         */
        LOGIN_SUCCESS(3);


        companion object {
            fun fromInt(value:Int): LoginEventCode {
                // Maps an integer from a broadcast back to its constant by scanning the values;
                // any value with no match, such as 0 or 7, becomes UNKNOWN instead of throwing.
                return values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }

    /**
     * True if the app is already attempting to login
     */
    @JvmStatic
    var alreadyLoggingIn = false
        /**
         * Only this object changes the flag: performLogin sets it once the pre-checks pass, and
         * handleError, clearLoginWithCentralState and the end of completeFullLoginAsync clear it
         * again.
         */
        private set

    /**
     * Gets the deep link that resulted in the launch of the login workflow
     * May return null depending on if a deep link launched into the authorization library or not.
     *
     * @param intent The intent from the [LoginEventCode]
     * @return the deep link in the intent if present or null
     */
    @JvmStatic
    fun getDeepLink(intent: Intent?): IDeepLink? {
        // Returns null for a null intent or when the event carried no deep link; within this
        // object only the LOGIN_SUCCESS event sent from completeFullLoginAsync attaches one.
        return intent?.getSerializableExtraCompat(LOGIN_DEEP_LINK_KEY, IDeepLink::class.java)
    }

    /**
     * Gets the [LoginEventCode] from the given intent.
     *
     * @param intent The intent of the login event
     *
     * @return The [LoginEventCode] for the broadcast
     */
    @JvmStatic
    fun getEventCode(intent: Intent?): LoginEventCode {
        // A null intent short-circuits to UNKNOWN through the elvis return, and an intent without
        // the extra yields -1, which fromInt also maps to UNKNOWN, so callers never see null.
        val eventCodeVal = intent?.getIntExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.UNKNOWN.value) ?: return LoginEventCode.UNKNOWN
        return LoginEventCode.fromInt(eventCodeVal)
    }

    /**
     * Gets the [LoginResultCode] from the given intent.
     *
     * @param intent The intent of the login event
     *
     * @return The [LoginResultCode].  If absent or invalid, returns [LoginResultCode.UNKNOWN]
     */
    @JvmStatic
    fun getResultCode(intent: Intent?): LoginResultCode {
        // The result code extra is only written by handleError, so for START_LOGIN and
        // LOGIN_SUCCESS intents the lookup starts from LoginResultCode.UNKNOWN.value.
        val resultCodeVal = intent?.getIntExtra(LOGIN_RESULT_CODE_KEY, LoginResultCode.UNKNOWN.value) ?: return LoginResultCode.UNKNOWN
        return LoginResultCode.fromInt(resultCodeVal)
    }

    /**
     * Checks if the given intent is from a token authentication event
     */
    @JvmStatic
    fun isTokenAuthEvent(intent: Intent?): Boolean {
        // The extra is computed in sendLoginEvent and is true when the request's authType was
        // TOKEN, OAUTH_TOKEN or CENTRAL_ACCESS_TOKEN; a null intent or missing extra gives false.
        return intent?.getBooleanExtra(LOGIN_IS_TOKEN_KEY, false) ?: false
    }

    /**
     * Gets the orgId from the given intent.
     */
    @JvmStatic
    fun getOrgId(intent: Intent?): String? {
        // The id comes from the request's phonebookEntry, so for a password or passkey login with
        // withCentral set it is the central authority entry's org id, not the member
        // organization's.
        return intent?.getStringExtra(LOGIN_ORG_ID_KEY)
    }

    /**
     * Returns the org id that saveLastLoginOrg stored, or null when nothing has been saved yet or
     * the context is null.
     */
    @JvmStatic
    fun getLastLoginOrg(context: Context?): String? {
        return context?.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE)
            ?.getString(LOGIN_LAST_ORG_KEY, null)
    }

    private fun getAppContext(): Context {
        // Throws IllegalStateException rather than returning null, so every step that needs the
        // application context fails loudly when the application API is missing.
        return getApplicationApi()?.appContext ?: throw IllegalStateException("IApplicationComponentAPI::getAppContext is null!")
    }

    /**
     * Performs the login flow with username and password as parameters
     *
     * @param org The [OrganizationLogin] with details about the organization
     * @param username The username of the user
     * @param password The password
     * @param saveUsername True if the username will be saved to be pre-populated for the next login attempt
     * @param withCentral True if performing MyChart Central login
     * @param centralPasskeyState The [MyChartCentralLoginInfo.PasskeyState] if performing MyChart Central login
     *
     */
    @JvmOverloads
    @JvmStatic
    fun performUsernamePasswordLogin(
        org: OrganizationLogin?,
        username: String?,
        password: String?,
        saveUsername: Boolean,
        withCentral: Boolean = false,
        centralPasskeyState: MyChartCentralLoginInfo.PasskeyState = MyChartCentralLoginInfo.PasskeyState.NONE
    ) {
        // With withCentral set, the credentials go to the central authority's phonebook entry
        // taken from the org's centralConfig; otherwise they go to the organization's own entry.
        val authEntry = if (withCentral)
            org?.phonebookEntry?.centralConfig?.centralAuthorityPBEntry
        else {
            org?.phonebookEntry
        }
        // A null org, or a central login whose org has no central authority entry, returns
        // silently: no event is broadcast and alreadyLoggingIn is left untouched.
        org ?: return
        authEntry ?: return
        val providerEntry = org.phonebookEntry
        // Central login info is also built for a plain password login when the org advertises the
        // central prelogin feature, so completeFullLoginAsync can later save it together with the
        // member entry and username.
        val supportsMyChartCentral = org.preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL) == true
        val centralLoginInfo = if (withCentral || supportsMyChartCentral) {
            MyChartCentralLoginInfo(username, centralPasskeyState, providerEntry, supportsMyChartCentral)
        } else null
        // The attempt type is recorded before performLogin, so it reflects this attempt even when
        // performLogin rejects the request at once.
        org.lastAttemptType = if (withCentral) {
            OrganizationLogin.LoginAttemptType.WithCentralPassword
        } else {
            OrganizationLogin.LoginAttemptType.UsernamePassword
        }
        // Null username and password become empty strings. For a central login the pended deep
        // link is dropped and the legacy override is forced off; the member organization's own
        // login follows later through completeLoginWithCentral.
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                authEntry,
                username ?: "",
                password ?: "",
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
                false,
                saveUsername,
                if (withCentral) null else getDeepLinkManager()?.deepLinkPendedForLogin,
                if (withCentral) false else isLegacyAuthOverrideSet(),
                withCentral,
                centralLoginInfo
            )
        )
    }


    /**
     * Performs the login flow with a MyChart Central access token
     *
     * @param org The [OrganizationLogin] with details about the organization
     * @param token The MyChart Central access token
     *
     */
    @JvmStatic
    fun performCentralAccessTokenLogin(
        org: OrganizationLogin?,
        token: String?,
    ) {
        // The access token travels in the password position with an empty username, against the
        // organization's own phonebook entry, and the request is not marked as a central login.
        org ?: return
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.CentralAccessToken
        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                "",
                token ?: "",
                IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN,
                false,
                false,
                getDeepLinkManager()?.deepLinkPendedForLogin,
                isLegacyAuthOverrideSet(),
                false
            )
        )
    }

    /**
     * Performs the login process with a username and a token.
     *
     * @param org The [OrganizationLogin] with details about the organization
     * @param username The username of the user
     * @param token The token associated with the given user
     * @param usernameEncrypted True if the username needs to be encrypted
     * @param codeVerifier the code verifier if PKCE was used
     *
     */
    @JvmOverloads
    @JvmStatic
    fun performTokenLogin(org: OrganizationLogin?, username: String?, token: String?, usernameEncrypted: Boolean, codeVerifier: String? = null) {
        org ?: return
        // Token logins never ask to remember the username, so performLogin never saves it here;
        // usernameEncrypted and the optional PKCE code verifier are passed through unchanged.
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.Token

        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username ?: "",
                token ?: "",
                IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN,
                usernameEncrypted,
                false,
                getDeepLinkManager()?.deepLinkPendedForLogin,
                isLegacyAuthOverrideSet(),
                codeVerifier = codeVerifier
            )
        )
    }

    /**
     * Performs the login process with an authentication code provided by an OAuth authentication flow.
     *
     * @param org the [OrganizationLogin] for the active login flow
     * @param authCode the authentication code
     * @param codeVerifier the code verifier if PKCE was used
     */
    @JvmStatic
    fun performOAuthCodeLogin(org: OrganizationLogin?, authCode: String?, codeVerifier: String? = null) {
        org ?: return
        // The authorization code is sent in the password position with no username; because the
        // authType is OAUTH_TOKEN, the event is flagged as a token event and the federated logout
        // lookup later applies.
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.OAuthToken

        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                "",
                authCode ?: "",
                IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN,
                false,
                false,
                getDeepLinkManager()?.deepLinkPendedForLogin,
                isLegacyAuthOverrideSet(),
                codeVerifier = codeVerifier,
            )
        )
    }

    /**
     * Second phase of passkey login, taking the Success result from tryPasskeyAuthentication. A
     * central login targets the central authority entry and returns silently if the org has none.
     * The passkey state is always USED here, which later keeps canPerformSecondaryLogin from
     * offering setup. The username is remembered only when loginIdentifier is non-blank, and the
     * credential and session affinity cookie come straight from the passkey result.
     */
    fun performPasskeyLogin(
        org: OrganizationLogin?,
        passkeyAuthResult: PasskeyUtilities.PasskeyAuthenticationResult.Success,
        loginIdentifier: String?,
        withCentral: Boolean = false
    ) {
        org ?: return
        val providerEntry = org.phonebookEntry

        val authEntry = if (withCentral)
            providerEntry.centralConfig?.centralAuthorityPBEntry ?: return
        else
            providerEntry

        val supportsMyChartCentral = org.preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL) == true
        val centralLoginInfo = if (withCentral || supportsMyChartCentral) {
            MyChartCentralLoginInfo(loginIdentifier, MyChartCentralLoginInfo.PasskeyState.USED, providerEntry, supportsMyChartCentral)
        } else null

        org.lastAttemptType = if (withCentral) OrganizationLogin.LoginAttemptType.WithCentralPasskey else OrganizationLogin.LoginAttemptType.Passkey

        performLogin(
            PasskeyLoginRequest(
                authEntry,
                passkeyAuthResult.passkeyCredential,
                passkeyAuthResult.sessionAffinityCookie,
                loginIdentifier,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSKEY,
                false,
                !loginIdentifier.isNullOrBlank(),
                if (withCentral) null else getDeepLinkManager()?.deepLinkPendedForLogin,
                if (withCentral) false else isLegacyAuthOverrideSet(),
                withCentral,
                centralLoginInfo,
            )
        )
    }

    /**
     * First phase of passkey authentication: lists the matching passkeys, shows the passkey picker
     * and returns the user's selection.
     *
     * The returned [PasskeyUtilities.PasskeyAuthenticationResult] is then fed into [performPasskeyLogin]
     * to complete the login.
     *
     * @param org The [OrganizationLogin] with details about the organization
     * @param activity Used to display the passkey picker
     * @param onFoundPasskeys Invoked with `true` once the list of matching passkeys has been fetched
     *   and while the picker is displayed.
     * @param loginIdentifier The identifier of the user logging in, if known
     * @param withCentral True if performing MyChart Central login
     */
    suspend fun tryPasskeyAuthentication(
        org: OrganizationLogin?,
        activity: Activity,
        onFoundPasskeys: (Boolean) -> Unit,
        loginIdentifier: String?,
        withCentral: Boolean = false
    ): PasskeyUtilities.PasskeyAuthenticationResult {
        // Failures to find the org or, for a central login, the central authority entry come back
        // as UnknownError rather than an exception, so the caller handles every outcome through
        // the result type.
        org ?: return PasskeyUtilities.PasskeyAuthenticationResult.UnknownError
        val providerEntry = org.phonebookEntry

        val authEntry = if (withCentral)
            providerEntry.centralConfig?.centralAuthorityPBEntry ?: return PasskeyUtilities.PasskeyAuthenticationResult.UnknownError
        else
            providerEntry

        // Entry selection matches performPasskeyLogin, so for a given withCentral both phases
        // address the same server.
        return PasskeyUtilities.authenticatePasskey(
            authEntry,
            activity,
            onFoundPasskeys,
            loginIdentifier
        )
    }

    private fun isLegacyAuthOverrideSet(): Boolean {
        // Reports the hosting application's isHeadlessAuthDisabled setting and defaults to false
        // when there is no hosting API; the value is copied onto every non-central request.
        return getAuthHostingApi()?.isHeadlessAuthDisabled ?: false
    }

    /**
     * Returns true if the server supports the password services needed to change an expired password.
     */
    private fun canHandleExpiredPassword(data: AuthenticateResponse) : Boolean {
        // An expired password can be changed inside the workflow only when the user's 2017 feature
        // list includes PASSWORD_SERVICES.
        return data.userData.getAvailable2017Features().contains(EpicServicesAvailable2017.PASSWORD_SERVICES)
    }

    private fun shouldHandleExpiredPassword(data: AuthenticateResponse) : Boolean {
        // True only for an expired password that the server can't change; getTwoFactorInformation
        // uses it to withhold trusted devices in that case.
        return data.loginStatus == LoginStatus.PasswordExpired && !canHandleExpiredPassword(data)
    }

    /**
     * Secondary login with a stored device token, either biometric or passcode. The chosen method
     * is recorded on the request so cleanupAndBlockSecondaryLoginIfNecessary can reject it if the
     * organization has since disabled it, and handleAuthResponse treats DEVICE_TOKEN specially for
     * expired and changed passwords.
     */
    @JvmStatic
    fun performDeviceTokenLogin(org: OrganizationLogin?, username:String?, deviceToken:String?, isBiometric: Boolean) {
        org ?: return
        org.lastAttemptType = if (isBiometric) OrganizationLogin.LoginAttemptType.Biometric else OrganizationLogin.LoginAttemptType.Passcode
        val secondaryLoginMethod = if (isBiometric) IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC else IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE

        performLogin(
            IAuthenticationComponentAPI.LoginRequest(
                org.phonebookEntry,
                username ?: "",
                deviceToken ?: "",
                IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN,
                false,
                false,
                secondaryLoginMethod,
                getDeepLinkManager()?.deepLinkPendedForLogin,
                isLegacyAuthOverrideSet()
            )
        )
    }
    /**
     * Single path for every kind of login. The busy and test-library checks come before
     * alreadyLoggingIn is set, START_LOGIN and the optional username save come before the network
     * call, and the two callbacks send every outcome to either handleAuthResponse or handleError.
     */
    private fun performLogin(loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // A second request while one is in progress is answered with GENERIC_ERROR rather than
        // queued.
        if (alreadyLoggingIn) {
            sendLoginEvent(LoginEventCode.LOGIN_ERROR, mapOf(LOGIN_RESULT_CODE_KEY to LoginResultCode.GENERIC_ERROR.value), loginRequest)
            return
        }
        val canLogin = canPerformLogin()
        if (canLogin != LoginResultCode.SUCCESS) {
            handleError(canLogin, loginRequest)
            return
        }
        alreadyLoggingIn = true
        // START_LOGIN is broadcast before any network work, so listeners see it even when the call
        // fails immediately.
        sendLoginEvent(LoginEventCode.START_LOGIN, null, loginRequest)
        // Save the username if requested and we are not authing with central
        if (loginRequest.shouldRememberUsername && !loginRequest.isWithCentral) {
            loginRequest.phonebookEntry.saveUsername(loginRequest.username)
        }

        // The success callback treats a null response as GENERIC_ERROR; exceptions from the call
        // are classified in the error callback.
        LoginWebServiceAPI.getLoginWebService(
            loginRequest,
            { response ->
                if (response != null) {
                    handleAuthResponse(response, loginRequest)
                } else {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                }
            },
            {
                // Offline and rate-limited failures map to their own codes without filing an
                // issue; any other exception is reported, then ends as WEBSERVICE_ERROR, or
                // COULD_NOT_AUTHENTICATE_WITH_EPIC_ID when the request was a central login.
                when (it.type) {
                    WebServiceExceptionType.NoNetworkConnectionError -> handleError(
                        LoginResultCode.NETWORK_NOT_AVAILABLE,
                        loginRequest
                    )

                    WebServiceExceptionType.TooManyRequestsError -> handleError(
                        LoginResultCode.SERVER_OVERLOAD,
                        loginRequest
                    )

                    else -> {
                        // An error occurred during the authentication detailed in the thrown exception
                        // Report the issue for debugging
                        val issue = ReportableIssue(loginRequest.phonebookEntry, it, getAppContext())
                        // The same issue is passed to handleError, which attaches it to the
                        // LOGIN_ERROR broadcast under LOGIN_REPORTABLE_ISSUE_KEY.
                        issue.prepareAndSend()
                        handleError(
                            if (loginRequest.isWithCentral) LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID else LoginResultCode.WEBSERVICE_ERROR,
                            loginRequest,
                            issue
                        )
                    }
                }
            }).apply {
            // The service object is only configured above; the request is started by run().
            run()
        }
    }

    /**
     * Common exit for a failed attempt: stops the idle timer, broadcasts LOGIN_ERROR with the
     * result code and optional issue, clears the login session and resets alreadyLoggingIn so the
     * user can try again. Always returns false.
     */
    internal fun handleError(code: LoginResultCode, loginRequest: IAuthenticationComponentAPI.LoginRequest, issue: ReportableIssue? = null): Boolean {
        getApplicationApi()?.stopIdleTimer()
        //Send the generic Error broadcast
        val map = mapOf(LOGIN_RESULT_CODE_KEY to code.value)
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, map, loginRequest, issue)
        //Clear the Session of what ever happened occurred
        getApplicationApi()?.clearLoginSession(getAppContext())
        //Set is already login in false to allow the user to try to login again.
        alreadyLoggingIn = false
        return false
    }

    /**
     * Invalidates and reloads the photos of the current user and their patients.
     */
    private fun preloadPatientAndUserImages(data: AuthenticateResponse) {
        if (data.loginState.isPreloadPatientAndUserImagesDone) return
        // The flag is set before any work, so a later pass with the same response skips this step
        // even when it returned early below.
        data.loginState.isPreloadPatientAndUserImagesDone = true

        // Without a current user context or user the step ends quietly; photo refresh never fails
        // the login.
        val context = getApplicationApi()?.currentUserContext ?: return
        val appContext = getAppContext()

        // Invalidate the cached photos for the user and patients
        val user = context.user ?: return
        // Cache entries for the user and every patient are invalidated before any reload starts,
        // so getPhoto below can't be answered from entries cached earlier.
        ImageLoader.invalidateCache(PersonPhotoDataSource(user))
        context.patients?.forEach { patient -> ImageLoader.invalidateCache(PersonPhotoDataSource(patient)) }

        // Now reload the images
        val listener = PreloadPatientAndUserImagesListener()
        // One listener instance is shared by all of the photo requests.
        user.getPhoto(appContext, false, listener)
        context.patients?.forEach { patient -> patient.getPhoto(appContext, false, listener) }
    }

    /**
     * Handles a response from the login web service.  Depending on the status code,
     * an error may be thrown, two factor enrollment, or two factor authentication
     * may be needed, or the expired password work flow may be needed.  If no
     * follow up steps are needed, start the logic to complete logging in.
     *
     * @param data The data that was returned from the login web service
     * @param loginRequest The login request details
     */
    private fun handleAuthResponse(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // A read-only server ends the attempt before the login status is examined at all.
        if (data.serverData.readOnlyServer) {
            handleError(LoginResultCode.READ_ONLY_SERVER, loginRequest)
            return
        }

        // The hosting application is required for both the initial-login callback and the
        // password-reset decision below; without it the attempt ends as GENERIC_ERROR.
        val impl = IAuthenticationComponentHostingApplication.getInstance() ?: run {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return
        }
        // Recorded before branching, so the user data carries the central flag for every status,
        // including those that end in an error.
        data.userData.setIsLoginWithCentral(loginRequest.isWithCentral)

        when (data.loginStatus) {
            LoginStatus.Success, LoginStatus.PasswordExpired  -> {
                // Any ticket encryption other than OAUTH2_WITH_AES128 counts as outside the OAuth2
                // workflow; that decides the device-token expired-password handling and whether a
                // patient user is copied into patientData below.
                val isWithinJavaWorkflow = data.userData.selectedEncryptionMethod != TicketEncryptionMethod.OAUTH2_WITH_AES128
                if (data.loginStatus == LoginStatus.PasswordExpired) {
                    val canHandleExpiredPassword = canHandleExpiredPassword(data)
                    when {
                        // Device-token login with an expired password: if the server could change
                        // the password the user is told to sign in with it; otherwise the stored
                        // secondary login is removed and SECONDARY_LOGIN_PASSWORD_CHANGED is
                        // reported.
                        isWithinJavaWorkflow && loginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN -> { // Secondary login authentication
                            if (canHandleExpiredPassword) {
                                handleError(LoginResultCode.MUST_USE_PASSWORD, loginRequest)
                                return
                            }

                            loginRequest.phonebookEntry.removeSecondaryLogin(getAppContext())
                            handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest)
                            return
                        }

                        // For other logins, an expired password the server can't change ends as
                        // PASSWORD_EXPIRED; when it can, execution falls through, the reset
                        // becomes an onboarding step and performPasswordExpired runs the change
                        // later.
                        !canHandleExpiredPassword -> { //Standard login that is unable to handle expired passwords
                            handleError(LoginResultCode.PASSWORD_EXPIRED, loginRequest)
                            return
                        }
                    }
                }
                // The server's username wins; only when StringUtils.unwrap returns null does the
                // typed loginRequest.username take its place.
                data.userData.username = StringUtils.unwrap(data.userData.username) ?: loginRequest.username

                // Outside of the OAuth2 workflow, a patient user is their own only patient
                if (data.userData.isPatient && isWithinJavaWorkflow) {
                    val gson = GsonUtil.getGson(MyChartPatient::class.java)
                    // Copies through a JSON round trip: userData is serialized and parsed back as
                    // MyChartPatient, giving a new patient object built from the same fields.
                    val patient = gson.fromJson(gson.toJson(data.userData), MyChartPatient::class.java)
                    data.userData.patientData = mutableListOf(patient)
                }

                //Initial Login is complete.
                impl.onInitialLoginCompleted(getAppContext(), data, loginRequest.phonebookEntry, data.loginData.pushNotificationDetails)
                // Onboarding steps are computed from the response before any of the full login
                // prompts start.
                populateOnboardingWorkflow(data, loginRequest)
                // A blocked secondary method has already been reported through handleError, so the
                // full login must not start.
                if (cleanupAndBlockSecondaryLoginIfNecessary(loginRequest)) return
                //Complete the remaining login steps asynchronously.
                completeFullLogin(data, loginRequest)
            }
            // A changed password removes the stored secondary login only when this attempt used a
            // device token; any other kind of attempt just maps the status to its code.
            LoginStatus.SecondaryLoginPasswordChanged -> {
                if (loginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                    loginRequest.phonebookEntry.removeSecondaryLogin(getAppContext())
                    handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest)
                } else {
                    handleError(LoginResultCode.getCodeForStatus(data.loginStatus), loginRequest)
                }
            }
            LoginStatus.SecondaryLoginInvalidAuthToken,
            LoginStatus.SecondaryLoginDeviceInActive,
            LoginStatus.SecondaryLoginUnknownError,
            LoginStatus.SecondaryLoginDeviceNotFound,
            LoginStatus.SecondaryLoginDisabledByOrganization -> {
                // In app review mode the stored secondary login is kept; the error is reported
                // either way.
                if (getApplicationApi()?.isAppReviewModeEnabled != true) {
                    getRefApi()?.removeSecondaryLogin(getAppContext(), loginRequest.phonebookEntry.orgId)
                }
                handleError(LoginResultCode.getCodeForStatus(data.loginStatus), loginRequest)
                return
            }
            LoginStatus.Failed -> {
                // The branches are tried top-down and the first match wins. For example a
                // CENTRAL_ACCESS_TOKEN request with canRedirectToPasswordReset true still yields
                // COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, while a central password login that hit the
                // reset-tries limit yields MAX_PASSWORD_RESET_TRIES_REACHED.
                handleError (
                    code = when {
                        loginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN -> {
                            LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID
                        }

                        data.loginData.canRedirectToPasswordReset -> {
                            // Whether the reset workflow can be offered is decided by the hosting
                            // application, which picks between the two MAX_PASSWORD_EXCEEDED
                            // codes.
                            if (impl.canLaunchResetPasswordWorkflow(getAppContext(), loginRequest.phonebookEntry))
                                LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET
                            else
                                LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET
                        }

                        data.loginData.maxPasswordResetTriesReached -> {
                            LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED
                        }

                        loginRequest.isWithCentral -> {
                            LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID
                        }

                        else -> LoginResultCode.getCodeForStatus(data.loginStatus)
                    },
                    loginRequest = loginRequest
                )
                return
            }
            else -> {
                handleError(LoginResultCode.getCodeForStatus(data.loginStatus), loginRequest)
                return
            }
        }
    }

    /**
     * Removes the secondary login methods that the organization no longer allows.  Returns true and
     * reports an error if the login was attempted with such a method.
     */
    private fun cleanupAndBlockSecondaryLoginIfNecessary(loginRequest: IAuthenticationComponentAPI.LoginRequest): Boolean {
        // Without a hosting API the attempt is failed here and true is returned so
        // handleAuthResponse stops.
        val authHostingApi = getAuthHostingApi() ?: run {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return true
        }
        // Stored secondary logins are trimmed to what the organization currently allows: all of
        // them when the feature is off, otherwise passcode and biometric each on their own flag.
        // This runs after every successful authentication, whatever method was used.
        if (!authHostingApi.isSecondaryLoginFeatureAvailable) {
            loginRequest.phonebookEntry.removeSecondaryLogin(getAppContext())
        } else {
            if (!authHostingApi.isPasscodeLoginFeatureAvailable) {
                loginRequest.phonebookEntry.removePasscodeLogin(getAppContext())
            }
            if (!authHostingApi.isBiometricLoginFeatureAvailable) {
                loginRequest.phonebookEntry.removeBiometricLogin(getAppContext())
            }
        }
        // Requests made without a secondary method, which is every kind except
        // performDeviceTokenLogin, can't be blocked.
        if (!loginRequest.secondaryLoginMethod.isPresent) {
            return false
        }
        val method = loginRequest.secondaryLoginMethod.get()
        // Example: a PASSCODE login while passcode login is unavailable gives true and an error; a
        // BIOMETRIC login while biometrics are available gives false. The stored entry for a
        // blocked method was already removed above.
        val isBlocked = (method == IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE && !authHostingApi.isPasscodeLoginFeatureAvailable) ||
            (method == IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC && !authHostingApi.isBiometricLoginFeatureAvailable)
        if (isBlocked) {
            handleError(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, loginRequest)
        }
        return isBlocked
    }

    /**
     * Returns SUCCESS unless the application reports an expired test library; a missing
     * application API counts as not expired.
     */
    private fun canPerformLogin(): LoginResultCode {
        //If the test library is expired, don't allow login
        if (getApplicationApi()?.isTestLibraryExpired == true) {
            return LoginResultCode.EXPIRED_TEST_LIBRARY
        }
        return LoginResultCode.SUCCESS
    }


    /**
     * Returns true if the given organization supports secondary login, the user has not
     * already viewed the preference, and the user does not have it setup
     */
    private fun canPerformSecondaryLogin(
        loginRequest: IAuthenticationComponentAPI.LoginRequest,
    ) : Boolean {
        // A user who has already viewed the secondary login prompt is never asked again; with no
        // ref API the method list below is empty, so the answer is false as well.
        if (getRefApi()?.hasUserViewedSecondaryLogin() == true) return false

        // If secondary login methods are available but not setup, will return a non-empty list.
        val unusedSecondaryLoginMethods: List<IMyChartRefComponentAPI.SecondaryLoginMethod> = getRefApi()?.getAvailableSecondaryLoginMethodsToSetUp(getAppContext()) ?: listOf()

        // Don't setup if there aren't any methods available from the organization
        if (unusedSecondaryLoginMethods.isEmpty()){
            return false
        }

        // Don't show prompt for passkeys if passkeyState has changed to USED
        // Prevent the scenario where the user has been through the passkey login flow but
        // setup hasn't been presented. This flag will prevent passkey setup from launching if
        // the passkey login flow was used.
        val passkeyState = loginRequest.centralLoginRequestInfo?.passkeyState ?: MyChartCentralLoginInfo.PasskeyState.NONE
        // Worked through with available methods PASSCODE and PASSKEY and state NONE: a PASSWORD
        // login gives true; a TOKEN login gives false, because PASSKEY is offered and the type is
        // neither PASSWORD nor DEVICE_TOKEN; PASSKEY and CENTRAL_ACCESS_TOKEN logins always give
        // false. With only BIOMETRIC available, a TOKEN login gives true.
        if(passkeyState == MyChartCentralLoginInfo.PasskeyState.USED){
            return false
        }

        // Don't show prompt for passkeys if login was performed with access token or passkey
        return if (
            loginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN &&
            loginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.PASSKEY
        ) {
            // Return true by default (but skip if passkeys are available but the user hasn't gone
            // through the quick or manual passkey setup flows).
            unusedSecondaryLoginMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSKEY).not() ||

            // Don't setup passkeys if using first-party credentials
            loginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD ||

            // Skip passkeys also if they just completed alternate methods.
            loginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN
        } else false
    }

    /**
     * Builds the login event intent with the event code, the org id of the request's entry and
     * whether it was a token-style login, plus any extras, issue and deep link. The intent is both
     * stored as the pending event on LoginFragment and sent as a local broadcast.
     */
    private fun sendLoginEvent(eventCode: LoginEventCode, extras: Map<String, Int>?, request: IAuthenticationComponentAPI.LoginRequest, issue: ReportableIssue? = null, deepLink: IDeepLink? = null) {
        val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")
        val broadcast = mutableMapOf<String, Any?>(
            LOGIN_EVENT_CODE_KEY to eventCode.value,
            LOGIN_ORG_ID_KEY to request.phonebookEntry.orgId,
            LOGIN_IS_TOKEN_KEY to (request.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN || request.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN || request.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN),
        )

        extras?.let { broadcast.putAll(it) }
        issue?.let { broadcast[LOGIN_REPORTABLE_ISSUE_KEY] = it }
        deepLink?.let { broadcast[LOGIN_DEEP_LINK_KEY] = it }

        // Casting each value to Serializable selects the Serializable putExtra overload for all of
        // them, the Int codes included, so every map value must be serializable.
        broadcast.forEach { intent.putExtra(it.key, it.value as Serializable?) }

        LoginFragment.setPendingLoginEvent(intent)
        BroadcastManager.sendLocalBroadcast(getAppContext(), intent)
    }

    /**
     * Gives a feature that has no icon from either getIcon or its icon field a tinted
     * question-mark drawable. A null context or an existing icon leaves it unchanged, and the
     * same, mutated instance is returned.
     */
    private fun populateMissingIcon(context: Context?, feature: LoginFeature): LoginFeature {

        if (context == null ||
            feature.getIcon(context) != null ||
            feature.icon != null)
            return feature
        // The run block tints the data source's localImage in place and returns the data source
        // itself, which becomes the feature's icon.
        feature.icon = LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark).run {
            DrawableCompat.setTint(localImage, -0x1) // Recolor the default icon to white
            this
        }
        return feature
    }

    @JvmStatic
    fun populateMissingInfoForMail(context: Context?, feature: LoginFeature): LoginFeature {
        // Mail features without an icon get the email drawable, and unnamed ones take
        // nativeAppUriTarget as their name; the passed-in feature is mutated and returned.
        if (context != null && feature.getIcon(context) == null) {
            if (feature.icon == null) {
                feature.icon = LocalImageDataSource(context, R.drawable.wp_icon_email)
            }
        }
        if (feature.name.isNullOrEmpty()) {
            feature.name = feature.nativeAppUriTarget
        }
        return populateMissingIcon(context, feature)
    }

    @JvmStatic
    fun populateMissingInfoForPhone(context: Context?, feature: LoginFeature): LoginFeature {
        if (context != null && feature.getIcon(context) == null) {
            if (feature.icon == null) {
                // Any uri containing the lowercase text "sms" gets the SMS delivery icon; every
                // other uri, including phone call uris, gets the call icon. The check is
                // case-sensitive.
                feature.icon = if (feature.uri.contains("sms")) {
                    LocalImageDataSource(context, R.drawable.wp_sms_delivery_method_icon)
                } else {
                    LocalImageDataSource(context, R.drawable.wp_icon_call)
                }
            }
        }
        if (feature.name.isNullOrEmpty()) {
            feature.name = feature.nativeAppUriTarget
        }
        return populateMissingIcon(context, feature)
    }

    @JvmStatic
    fun populateMissingInfoForFAQ(context: Context, feature: LoginFeature): LoginFeature {
        // A null, empty or whitespace-only name is replaced by the localized FAQ string; the icon
        // falls back to the question mark.
        if (StringUtils.isNullOrWhiteSpace(feature.name)) {
            feature.name = context.resources.getString(R.string.wp_login_faqs)
        }
        return populateMissingIcon(context, feature)
    }

    /**
     * Helper method to apply defaults to [LoginFeature]s.
     *
     * @param context The context used to populate default values
     * @param feature The [LoginFeature] object
     *
     * @return The populated [LoginFeature]
     */
    @JvmStatic
    fun populateMissingInfo(context: Context, feature: LoginFeature): LoginFeature {
        // A feature with a name and an icon from either source is already complete and returned
        // untouched.
        if (!feature.name.isNullOrEmpty() && (feature.getIcon(context) != null || feature.icon != null)) {
            return feature
        }

        // Features with no uri are also returned untouched, since the type helpers derive their
        // defaults from the uri.
        if (feature.uri.isNullOrEmpty()) {
            return feature
        }

        // SMS and Phone share one helper, and unknown types only get the fallback icon.
        return when (feature.appUriType) {
            LoginFeature.AppUriType.Mail -> populateMissingInfoForMail(context, feature)
            LoginFeature.AppUriType.SMS, LoginFeature.AppUriType.Phone -> populateMissingInfoForPhone(context, feature)
            LoginFeature.AppUriType.FAQ -> populateMissingInfoForFAQ(context, feature)
            else -> populateMissingIcon(context, feature)
        }
    }

    /**
     * Builds the ordered list of onboarding steps this login will pass through and hands it to the
     * onboarding component; the order of the checks is the order of the list. A missing component
     * API skips the update entirely.
     */
    private fun populateOnboardingWorkflow(data: AuthenticateResponse, login: IAuthenticationComponentAPI.LoginRequest) {
        val onboardingApi = getOnboardingApi() ?: return
        val appConfigApi = getApplicationApi() ?: return
        val refApi = getRefApi() ?: return
        val homePageApi = getHomePageApi() ?: return

        val serverData = data.serverData
        val context = getAppContext()

        val steps = mutableListOf<IOnboardingComponentAPI.OnboardingStep>()

        if (data.loginData.twoFactorStatus == TwoFactorAuthenticationStatus.EnrollmentRequired) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.TWO_FACTOR_ENROLLMENT)
        }

        // Only an expired password the server can change becomes a step; the other case already
        // ended in handleAuthResponse.
        if (data.loginStatus == LoginStatus.PasswordExpired && canHandleExpiredPassword(data)) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.REQUIRED_PASSWORD_RESET)
        }

        if (serverData.showTerms != TermsStatus.DoNotShow) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.ORG_TERMS_CONDITIONS)
        }

        // Uses the same test as performSecondaryLoginSetup, although that step additionally
        // requires the 2019 HomePage feature.
        if (canPerformSecondaryLogin(login)) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP)
        }

        if (appConfigApi.isSelfSubmittedApp && !refApi.hasUserViewedNotificationsOnboarding()) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP)
        }

        val userContext: UserContext? = appConfigApi.currentUserContext
        // The home page welcome needs a current user context, a patient user and unfinished home
        // page onboarding; self-submitted apps also need the customer to be using the home page.
        if (userContext != null
            && data.userData.isPatient
            && !homePageApi.getOnboardingCompleteStatus(context, userContext)
            && (!appConfigApi.isSelfSubmittedApp || refApi.isSelfSubmittedCustomerUsingHomepage())) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.HOME_PAGE_WELCOME)
        }

        onboardingApi.updateMidLoginOnboardingSteps(steps)
    }

    /**
     * Loads the patients the user can access when needed and passes them to the hosting application.
     */
    private suspend fun getInitialPatientAccess(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // The done flag is set only after both required lookups succeed, so a throw there leaves
        // the step to run again with the same response; once set, a failure further down doesn't
        // clear it.
        if (data.loginState.isGetPatientAccessDone) return
        val refApi = getRefApi() ?: throw LoginResultCode.GENERIC_ERROR.exception // this should already exist at this point
        val context = getApplicationApi()?.currentUserContext ?: throw LoginResultCode.GENERIC_ERROR.exception // this should already exist at this point
        data.loginState.isGetPatientAccessDone = true

        val userData = data.userData
        val isHeadlessAuth = getAuthenticationApi()?.isCurrentSessionHeadlessAuth == true

        // GetPatientAccesses fetch is only required outside of headless auth sessions with proxy access
        val shouldFetch = !isHeadlessAuth && !loginRequest.isWithCentral && data.userData.hasSecurityPoint("PROXYACCESS")
        if (shouldFetch) {
            // Remote proxy access is requested only when the 2024 feature is present, the server
            // asked for a remote proxy follow-up and the ref API reports a dynamic patient access
            // list.
            val isRemoteProxyAccessEnabled = userData.available2024Features.contains(EpicServicesAvailable2024.REMOTE_PROXY_ACCESS) && data.loginData.remoteProxyFollowUpRequired && refApi.hasDynamicPatientAccessList(getAppContext())
            val patientAccesses = GeneratedLoginWebServiceAPI.getApi().legacyGetPatientAccesses(
                context,
                true,
                isRemoteProxyAccessEnabled
            ).awaitRun()

            // Fetched patients are appended to patientData, after the self entry a patient user
            // got in handleAuthResponse; a null result ends the login as WEBSERVICE_ERROR.
            patientAccesses?.let {
                userData.patientData.addAll(it)
            } ?: throw LoginResultCode.WEBSERVICE_ERROR.exception
        }
        // The hosting application is told about the final list whether or not a fetch took place.
        getAuthHostingApi()?.onPatientsLoaded(userData.patientData, data.loginData.accessVersion)
    }

    private suspend fun performLoadingBrandingSettings(data: AuthenticateResponse) {
        if (data.loginState.isBrandingSettingsLoadedDone) return

        val impl = getAuthHostingApi() ?: throw LoginResultCode.GENERIC_ERROR.exception

        // The receiver is registered before the hosting application starts its branding tasks, so
        // a completion broadcast that arrives quickly can't be missed; its contents aren't
        // inspected, and the step is marked done only after it arrives.
        awaitFirstBroadcast(
            getAppContext(),
            arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE"),
            afterRegistration = {
                impl.performLoadingBrandingTasks(getAppContext())
            }
        )

        data.loginState.isBrandingSettingsLoadedDone = true
    }
    private suspend fun loadCustomStrings(data: AuthenticateResponse, request: IAuthenticationComponentAPI.LoginRequest) {
        // Central logins skip custom strings altogether.
        if (data.loginState.isCustomStringsLoadingDone || request.isWithCentral) return
        val impl = getAuthHostingApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
        // Bridges the callback-based loader into a suspension; a false result fails the login as
        // GENERIC_ERROR and leaves the step unmarked.
        val success = suspendCoroutine<Boolean> { continuation ->
            impl.loadCustomStrings { result -> continuation.resume(result) }
        }
        if (!success) throw LoginResultCode.GENERIC_ERROR.exception
        data.loginState.isCustomStringsLoadingDone = true
    }

    /**
     * Performs the two factor workflow with the information returned from the authentication.
     *
     * @param data The login data that was returned from the authenticate web service call
     *
     */
    private suspend fun performTwoFactor(data: AuthenticateResponse) {
        // Disabled and NotRequired need nothing; Unknown is tolerated only when no allowed
        // destinations were sent; any other status runs enrollment or authentication unless two
        // factor already succeeded for this response.
        when (data.loginData.twoFactorStatus) {
            TwoFactorAuthenticationStatus.Disabled,
            TwoFactorAuthenticationStatus.NotRequired -> { }
            TwoFactorAuthenticationStatus.Unknown -> {
                // An unknown two factor status is an error if allowed destinations were supplied
                if (data.loginData.twoFactorAllowedDestinations != null) {
                    throw LoginResultCode.GENERIC_ERROR.exception
                }
            }
            else -> {
            if (data.loginState.twoFactorSuccessful) return
             //Need to have two factor.  Request 2 factor authentication, and if it is successful continue.
            beginTwoFactorWorkflow(data, data.loginData.twoFactorStatus == TwoFactorAuthenticationStatus.EnrollmentRequired)
            }
        }
    }

    private fun saveLastLoginOrg(context: Context?, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // For a central login the member organization's id from centralLoginRequestInfo is saved,
        // otherwise the current context's organization identifier. Nothing is written when that id
        // or the context is null, and commit() writes synchronously.
        val orgId = ContextProvider.get().context?.organization?.identifier
        val myChartCentralLoginOrgid = loginRequest.centralLoginRequestInfo?.memberPhonebookEntry?.orgId
        val loginOrgId=if(loginRequest.isWithCentral) myChartCentralLoginOrgid else orgId
        if (loginOrgId != null && context != null) {
            context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE)?.let {
                it.edit().apply {
                    putString(LOGIN_LAST_ORG_KEY, loginOrgId)
                    commit()
                }
            }
        }
    }

    /**
     * Performs the MyChart Ref login workflow and sets isMyChartRefAsyncLoginDone
     *
     */
    private suspend fun performMyChartRefAsyncLogin(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // Waits for the ref component's asynchronous login tasks; central logins skip this step,
        // and a missing hosting API fails as GENERIC_ERROR.
        if (data.loginState.isMyChartRefAsyncLoginDone || loginRequest.isWithCentral) return
        val impl = getAuthHostingApi() ?: throw LoginResultCode.GENERIC_ERROR.exception

        val intent = awaitFirstBroadcast(
            getAppContext(),
            arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE"),
            afterRegistration = { impl.performAsyncLoginTasks(getAppContext()) },
        )
        // The launch deep link is taken from this broadcast whether or not it reports success; it
        // later supplies the launch options and rides on the LOGIN_SUCCESS event.
        deepLinkForLaunch = intent.getSerializableExtraCompat(LAUNCH_DEEP_LINK_KEY, IDeepLink::class.java)
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false)) {
            data.loginState.isMyChartRefAsyncLoginDone = true
        } else throw LoginResultCode.GENERIC_ERROR.exception
    }


    /**
     * Helper performs the two factor workflow.
     *
     * @param data The login data from the authenticate web service
     * @param isEnrollmentRequired True if two factor enrollment is needed.  False if two factor authentication is needed
     */
    private suspend fun beginTwoFactorWorkflow(data: AuthenticateResponse, isEnrollmentRequired: Boolean) {
        val api = getApplicationApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
        val context = api.currentUserContext ?: throw LoginResultCode.GENERIC_ERROR.exception
        // A null from getTwoFactorInformation, for example no allowed destinations on the local
        // path or a failed load, becomes GENERIC_ERROR.
        val twoFactorInfo = getTwoFactorInformation(context, isEnrollmentRequired, data) ?: throw LoginResultCode.GENERIC_ERROR.exception
        val twoFactorResult = launchTwoFactorActivity(isEnrollmentRequired, twoFactorInfo, context)
        // launchTwoFactorActivity throws on its own failures, so the else branch is reached only
        // for the not-completed result it returns when no intent was available, and that result
        // becomes TWO_FACTOR_FAILED.
        if (twoFactorResult.workflowCompleted) {
            data.loginState.twoFactorSuccessful = true
        }
        else {
            throw if (twoFactorResult.userCanceled) LoginResultCode.USER_CANCELED.exception
            else LoginResultCode.TWO_FACTOR_FAILED.exception
        }
    }

    /**
     * Gets the information needed by the two factor workflow, either from the authentication
     * response or by loading it from the server.
     */
    private suspend fun getTwoFactorInformation(userContext: UserContext, isEnrollmentRequired: Boolean, data: AuthenticateResponse): TwoFactorInformation? {
        val isTwoFactorInfoForLoginAvailable = userContext.organization?.isFeatureAvailable(SupportedFeature.TWO_FACTOR_INFO_FOR_LOGIN) == true
        // The information is built locally only for authentication, not enrollment, at
        // organizations without TWO_FACTOR_INFO_FOR_LOGIN; every other case loads it through the
        // authentication API.
        if (!isEnrollmentRequired && !isTwoFactorInfoForLoginAvailable) {
            val allowedDestinations = data.loginData.twoFactorAllowedDestinations ?: return null
            val allowTrustedDevices = data.loginData.allowTrustedDevices && !shouldHandleExpiredPassword(data)
            // Example: allowed destinations "a,b" become a two-element array. Trusted devices are
            // offered only when the server allows them and the password isn't expired beyond what
            // the server can change.
            return TwoFactorInformation(
                allowedDestinations.split(",").toTypedArray(),
                allowTrustedDevices,
                data.loginData.maskedEmail,
                data.loginData.maskedPhone
            )
        }
        // The success callback resumes with the loaded information and the failure callback with
        // null. getAuthenticationApi() is dereferenced with !!, so a missing authentication API
        // throws NullPointerException here.
        return suspendCoroutine<TwoFactorInformation?> { continuation ->
            getAuthenticationApi()!!.loadTwoFactorInformation(
                userContext,
                { twoFactorInformation -> continuation.resume(twoFactorInformation) },
                { continuation.resume(null) }
            )
        }
    }

    /**
     * Helper performs the password change workflow suspending while the workflow is taking place.
     *
     */
    private suspend fun performPasswordExpired(data: AuthenticateResponse) {
        // Runs only for an expired password the server can change, and only once per response.
        if (data.loginStatus != LoginStatus.PasswordExpired || !canHandleExpiredPassword(data)) return
        if (data.loginState.passwordExpiredSuccessful) return
        // A missing hosting API or activity intent fails as PASSWORD_EXPIRED_FAILED; anything but
        // an explicit completion extra on the broadcast fails the same way.
        val impl = getAuthHostingApi() ?: throw LoginResultCode.PASSWORD_EXPIRED_FAILED.exception
        val notificationIntent = impl.getPasswordChangeExpireActivity(getAppContext()) ?: throw LoginResultCode.PASSWORD_EXPIRED_FAILED.exception
        // The activity is started from the application context after the receiver is registered,
        // which is why FLAG_ACTIVITY_NEW_TASK is set on the intent.
        val intent = awaitFirstBroadcast(
            getAppContext(),
            arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE"),
            afterRegistration = {
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                getAppContext().startActivity(notificationIntent)
            }

        )
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false)) {
            data.loginState.passwordExpiredSuccessful = true
        } else throw LoginResultCode.PASSWORD_EXPIRED_FAILED.exception
    }

    /**
     * Helper for listening to a single broadcast.
     *
     * By using action [String]s with unique prefixes, a callback can send a single response to a
     * single listener.
     *
     * @param context The [Context] used to register the receiver
     * @param actions The unique [Intent] filter actions to listen to
     * @param priority The [IntentFilter.priority]
     * @param afterRegistration the callback invoked after the broadcast receiver is registered
     */
    private suspend fun awaitFirstBroadcast(context: Context, actions: Array<String>, priority: Int = 0, afterRegistration: (() -> Unit)? = null) = suspendCancellableCoroutine<Intent> {
        // Register for the broadcasts we need to listen to
        val intentFilter = IntentFilter().apply {
            // Zero is IntentFilter's default priority, so only other values are applied.
            if (priority != 0) {
                this.priority = priority
            }
            actions.forEach { addAction(it) }
        }

        // One-time broadcast receiver
        val registrationContext = context
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The isActive check skips resuming a continuation that has already been resumed
                // or cancelled, since a second resume would throw; broadcasts after the first are
                // ignored.
                if (it.isActive) {
                    registrationContext.unregisterReceiver(this)
                    it.resume(intent)
                }
            }
        }

        // Clean up the receiver when the coroutine is cancelled
        it.invokeOnCancellation { context.unregisterReceiver(broadcastReceiver) }

        // Registration and then afterRegistration run together on the main thread, so the action
        // that triggers the broadcast starts only once the receiver is listening.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
            afterRegistration?.invoke()
        }
    }

    /**
     * Helper Launches the two factor activity, and waits for the two factor workflow to complete.
     *
     * @param isEnrollmentRequired True if the two factor enrollment workflow needs to be completed.  False for two factor authentication
     * @param twoFactorInformation Two factor authentication Information required by the two factor activity
     * @param userContext The user context used two factor enrollment
     *
     * @return Information about the result of the two factor workflow
     */
    private suspend fun launchTwoFactorActivity(isEnrollmentRequired: Boolean, twoFactorInformation: TwoFactorInformation, userContext: UserContext): TwoFactorResult {

        // With no authentication API or no intent, a not-completed result is returned instead of
        // an exception, which beginTwoFactorWorkflow turns into TWO_FACTOR_FAILED.
        val notificationIntent = if (isEnrollmentRequired) {
            getAuthenticationApi()?.getIntentForTwoFactorEnrollment(getAppContext(), userContext, twoFactorInformation)
        } else {
            getAuthenticationApi()?.getIntentForTwoFactorAuthentication(getAppContext(), userContext, twoFactorInformation)
        } ?: return TwoFactorResult(false, false, false)

        val intent = awaitFirstBroadcast(
            getAppContext(),
            arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE"),
            afterRegistration = {
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                getAppContext().startActivity(notificationIntent)
            }
        )
        val isCompleted = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false)

        val userCanceled = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", false)

        // A completed workflow returns a result with forcedLogout false; a failure throws here,
        // USER_CANCELED when the cancel extra is set and TWO_FACTOR_FAILED otherwise.
        if (isCompleted) return TwoFactorResult(true, false, userCanceled)
        else throw if (userCanceled) LoginResultCode.USER_CANCELED.exception
        else LoginResultCode.TWO_FACTOR_FAILED.exception
    }

    /**
     * Information about the result of the two factor process.
     *
     * @param workflowCompleted True if the workflow was complete
     * @param forcedLogout True if a forced logout was triggered
     * @param userCanceled True if the user canceled the two factor workflow
     */
    private data class TwoFactorResult(val workflowCompleted: Boolean, val forcedLogout: Boolean, val userCanceled: Boolean)

    /**
     * Launches the remaining steps of the login workflow on the main thread.
     */
    private fun completeFullLogin(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        /**
         * Runs in the process lifecycle scope on the main thread, so the steps are tied to the
         * process rather than to any one screen.
         */
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The package-level wrapper (CompleteFullLogin.kt) turns a failed step into handleError.
            com.brivitra.patientengagement.authentication.login.utilities.completeFullLogin(data, loginRequest)
        }
    }


    /**
     * Async worker for the completed full login workflow
     */
    suspend fun completeFullLoginAsync(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {

        //Clear the session of anything that may have been set before.  This ensures a clean state exists.
        resetWebSessionState(data)
        // The idle timer starts with the full login and is stopped again by handleError or
        // clearLoginWithCentralState.
        getApplicationApi()?.startIdleTimer()

        // Store which org we just logged into
        saveLastLoginOrg(getAppContext(), loginRequest)

        // Load custom strings before the branding settings
        loadCustomStrings(data, loginRequest)
        // Load the branding settings before we set our language
        performLoadingBrandingSettings(data)

        // Update App Locales using the users already set preferred locale
        if (getApplicationApi()?.isBrandedApp != true)
            // Only non-branded apps apply the stored locale, and only after branding has loaded.
            // getApplicationApi() is dereferenced with !! here.
            getApplicationApi()!!.applyStoredPreferredLocale(getAppContext(), loginRequest.phonebookEntry)

        // Perform two factor authentication or enrollment if needed
        performTwoFactor(data)

        // Change the expired password if needed
        performPasswordExpired(data)

        // Load the patients the user can access
        getInitialPatientAccess(data, loginRequest)

        // Refresh the photos of the user and their patients
        preloadPatientAndUserImages(data)

        // Terms come after patients and photos and before the ref tasks. Most steps in this method
        // check their own loginState flag, so calling it again with the same response skips the
        // steps that already finished.
        performTermsAndConditions(data, loginRequest)
        // Load the full feature access information if needed
        getFullPatientAccess(data)

        // Load ref specific logic that may take a while.  This will suspend until MyChartRef is complete.
        performMyChartRefAsyncLogin(data, loginRequest)

        //Setup secondary authentication if needed
        performSecondaryLoginSetup(data, loginRequest)

        // Push notification onboarding applies only to self-submitted apps and runs after
        // secondary login setup.
        performMMFCMPushNotificationSetup(data)

        // Fetch the OIDC jump logout url if federated logout is enabled
        performOIDCFederatedLogoutUrlIfNeeded(data, loginRequest)

        // Let the hosting application complete the login
        val impl = IAuthenticationComponentHostingApplication.getInstance()
        // The hosting application has the final say: a null instance or a false answer fails the
        // login as GENERIC_ERROR before the login counter is incremented.
        if (impl == null || !impl.handleLoginCompleted(getAppContext(), loginRequest.isWithCentral)) {
            throw LoginResultCode.GENERIC_ERROR.exception
        }

        //Increment the number of times the user has logged in.
        getRefApi()?.incrementLoginCounter()

        // The SAML token is stored in SamlSessionManager only when unwrap yields a value.
        val unwrappedSamlToken = StringUtils.unwrap(data.loginData.samlToken)

        if(unwrappedSamlToken != null) {
            SamlSessionManager.setSamlToken(unwrappedSamlToken)
        }
        // Launch options exist only when the ref tasks broadcast carried a deep link; with none,
        // nothing is added.
        val launchOptions = deepLinkForLaunch?.launchOptions
        //Add the SwitchPersonContext flag since we always need to do this to login.
        launchOptions?.add(DeepLinkOption.SwitchPersonContext)

        // Save the MyChart Central login info if requested
        if (loginRequest.isWithCentral || loginRequest.centralLoginRequestInfo?.isMyChartCentral == true) {
            // Saved only when the user asked to remember the username: against the central
            // config's dxo id for a central login, or the org's own dxo id for a member login that
            // carries central info.
            if (loginRequest.shouldRememberUsername) {
                loginRequest.centralLoginRequestInfo?.memberPhonebookEntry?.saveCentralLoginInfo(
                    if (loginRequest.isWithCentral) loginRequest.centralLoginRequestInfo?.memberPhonebookEntry?.centralConfig?.myChartCentralDxoId
                    else loginRequest.phonebookEntry.dxoId,
                    loginRequest.centralLoginRequestInfo
                )
            }
        }

        // Send the success event, or continue the login with the member organization when logging in with MyChart Central
        if (loginRequest.isWithCentral) {
            // A central login doesn't broadcast success here; it exchanges the central session for
            // an access token and starts the member organization's login, so the central leg
            // itself never sends LOGIN_SUCCESS.
            completeLoginWithCentral(loginRequest)
        } else sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, loginRequest, deepLink = deepLinkForLaunch)

        //The user has fully logged in at this point
        alreadyLoggingIn = false
    }

    private suspend fun performSecondaryLoginSetup(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest){

        // Secondary login setup is offered only by servers with the 2019 HomePage feature, and
        // only once per response.
        if (!data.userData.getAvailable2019Features().contains(EpicServicesAvailable2019.HomePage)) return
        if (data.loginState.secondaryLoginSetupSuccessful) return

        if (canPerformSecondaryLogin(loginRequest)) {
            val onboardingApi = getOnboardingApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
            val notificationIntent = onboardingApi.getSecondaryLoginSetupActivityIntent(getAppContext())

            val intent = awaitFirstBroadcast(
                getAppContext(),
                arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE"),
                afterRegistration = {
                    notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    getAppContext().startActivity(notificationIntent)
                }
            )

            // The setup activity reports whether it completed and whether a passkey was created;
            // anything other than a completion fails the login as
            // SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
            val isSecondaryLoginPasswordAccepted = intent.getBooleanExtra(
                "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE",
                false
            )
            val isSecondaryLoginPasskeyCreated = intent.getBooleanExtra(
                "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED",
                false
            )

            if (isSecondaryLoginPasswordAccepted) {
                data.loginState.secondaryLoginSetupSuccessful = true
                // Marking the passkey USED on the request means the central info saved later in
                // completeFullLoginAsync records it.
                if (isSecondaryLoginPasskeyCreated) {
                    // If processing phase of passkey setup flow is successful.
                    loginRequest.centralLoginRequestInfo?.passkeyState = MyChartCentralLoginInfo.PasskeyState.USED
                }
                // Recording the view means canPerformSecondaryLogin returns false for later
                // logins.
                getRefApi()?.setSecondaryLoginViewed()
            } else throw LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN.exception
        }
    }

    private suspend fun performTermsAndConditions(data: AuthenticateResponse, login: IAuthenticationComponentAPI.LoginRequest) {
        // Skipped when the server says DoNotShow or the terms were already accepted for this
        // response.
        if (data.serverData.showTerms == TermsStatus.DoNotShow) return

        if (data.loginState.termsAndConditionsSuccessful) return

        val onboardingApi = getOnboardingApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
        // The organization's login logo URL is passed to the terms screen under the LogoURL extra.
        val notificationIntent = onboardingApi.getOrgTermsConditionsActivityIntent(getAppContext()).apply {
            putExtra("LogoURL", login.phonebookEntry.orgLoginLogoUrl)
        }

        val intent = awaitFirstBroadcast(
            getAppContext(),
            arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE"),
            afterRegistration = {
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                getAppContext().startActivity(notificationIntent)
            }
        )
        // Anything other than an explicit completion is treated as the user declining, which ends
        // the login as USER_CANCELED.
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", false)) {
            data.loginState.termsAndConditionsSuccessful = true
        } else throw LoginResultCode.USER_CANCELED.exception
    }

    private fun resetWebSessionState(data: AuthenticateResponse) {
        // Clears web session state once per response, at the very start of completeFullLoginAsync.
        if (data.loginState.hasSessionBeenCleared) return
        data.loginState.hasSessionBeenCleared = true
        // Clear any web session state left from a previous session
        WebSessionManager.resetState()
    }

    private suspend fun performMMFCMPushNotificationSetup(data: AuthenticateResponse) {

        // All three component APIs are required and are looked up before the done check, so a
        // missing one fails the login as GENERIC_ERROR even on a repeat pass.
        val appConfigApi = getApplicationApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
        val refApi = getRefApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
        val onboardingApi = getOnboardingApi() ?: throw LoginResultCode.GENERIC_ERROR.exception
        if (data.loginState.pushNotificationSetupSuccessful) return
        if (!appConfigApi.isSelfSubmittedApp) return
        // Self-submitted apps can still suppress this onboarding through the ref API.
        if (refApi.shouldSuppressNotificationsOnboarding(getAppContext())) return

        if (!refApi.hasUserViewedNotificationsOnboarding()) {
            val notificationIntent = onboardingApi.getPushNotificationSetupActivityIntent(getAppContext())
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // The broadcast's contents are ignored: any arrival marks the step done and records
            // that notifications onboarding was viewed, so hasUserViewedNotificationsOnboarding
            // keeps it from showing again.
            awaitFirstBroadcast(
                getAppContext(),
                arrayOf("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE"),
                afterRegistration = {
                    notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    getAppContext().startActivity(notificationIntent)
                }
            )

            data.loginState.pushNotificationSetupSuccessful = true
            refApi.setNotificationsOnboardingViewed()
        }
    }

    private fun getFullPatientAccess(data: AuthenticateResponse){
        if (data.loginState.fullPatientAccessDone) return
        // The flag is set first, so the step runs at most once per response even if the
        // organization lookup below throws.
        data.loginState.fullPatientAccessDone = true
        val isProxyUser = data.userData.hasSecurityPoint("PROXYACCESS")
        if (isProxyUser) {
            val organization =
                ContextProvider.get().context?.organization ?: throw LoginResultCode.GENERIC_ERROR.exception
            val hasDynamicPatientAccessList = getRefApi()?.hasDynamicPatientAccessList(getAppContext()) == true
            // The full feature access load is requested only for proxy users at organizations with
            // REMOTE_PROXY_ACCESS that have a pending remote proxy follow-up and a dynamic patient
            // access list.
            if (organization.isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS) && data.loginData.remoteProxyFollowUpRequired && hasDynamicPatientAccessList) {
                getAuthenticationApi()?.getFullFeatureAccessInformation(getAppContext(), null)
            }
        }

    }


    /**
     * Gets a MyChart Central access token and launches the access token login for the member organization.
     */
    private suspend fun completeLoginWithCentral(login: IAuthenticationComponentAPI.LoginRequest) {
        // LoginResultCodeException is rethrown unchanged so specific codes such as
        // EPIC_ID_NO_LINKED_ACCOUNTS reach the caller; every other exception becomes
        // COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.
        try {
            val myChartCentralAccessToken = getMyChartCentralAccessToken(login)
            // The access token starts a new login workflow for the member organization whose org
            // id comes from centralLoginRequestInfo.
            LoginFragment.launchLoginWorkflow(
                getAppContext(),
                LoginWorkflowData(
                    login.centralLoginRequestInfo?.memberPhonebookEntry?.orgId ?: "",
                    LoginWorkflowData.Workflow.CentralAccessTokenLogin(myChartCentralAccessToken),
                )
            )
        } catch (e: LoginResultCodeException) {
            throw e
        } catch (e: Exception) { // Ignore and fail
            throw LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.exception
        }
    }

    private suspend fun getMyChartCentralAccessToken(
        login: IAuthenticationComponentAPI.LoginRequest,
    ): String {

        // Requires the member entry and its centralConfig; either one missing fails as
        // COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, as does a missing client id.
        val config =
            (login.centralLoginRequestInfo?.memberPhonebookEntry ?: throw LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.exception)
                .centralConfig
                ?: throw LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.exception

        val clientId = config.myChartCentralClientId
            ?: throw LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.exception
        // For a central login the request's phonebookEntry is the central authority entry, and its
        // url must be non-null or the !! throws.
        val baseUrl = login.phonebookEntry.url!!
        // The authorize URL is the base URL followed by /accesstoken/authenticate, requesting a
        // token response type with the openid scope.
        val authUrl = "${baseUrl}/accesstoken/authenticate"
        val scope = "openid"
        val responseType = "token"

        val tokenResponse = MyChartCentralAccessTokenServiceAPI.getMyChartCentralAccessTokenService(
            baseUrl, clientId, authUrl, responseType, scope
        ).awaitRun()

        // The central login state is cleared right after the call and before the response is
        // checked, so success and failure both leave the central session torn down and
        // alreadyLoggingIn false.
        clearLoginWithCentralState()

        if (tokenResponse == null) {
            throw LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.exception
        }
        else if (tokenResponse.accessToken.isNullOrEmpty()) {
            // An empty token with a positive expiry, such as 3600, means no linked accounts; an
            // empty token with an expiry of 0 is a plain authentication failure.
            throw if (tokenResponse.expiresIn > 0) {
                // if expiresIn is set, the response was valid, but there were no linked accounts to get a token for
                LoginResultCode.EPIC_ID_NO_LINKED_ACCOUNTS.exception
            } else {
                LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.exception
            }
        }

        return tokenResponse.accessToken
    }

    /**
     * Repeats handleError's cleanup without broadcasting an event, then drops the current user's
     * session affinity cookie and central login flag.
     */
    private fun clearLoginWithCentralState() {
        getApplicationApi()?.stopIdleTimer()
        getApplicationApi()?.clearLoginSession(getAppContext())
        alreadyLoggingIn = false
        val userContext = getApplicationApi()?.currentUserContext
        userContext?.user?.setSessionAffinityCookie(null)
        userContext?.user?.setIsLoginWithCentral(false)
    }

    /**
     * Fetches the OIDC federated logout URL for token based logins when the organization supports
     * OIDC federated logout.
     */
    private fun performOIDCFederatedLogoutUrlIfNeeded(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
        // Requested at most once per response; the flag is set before the auth type check, so
        // other logins mark it too.
        if(data.loginState.oidcFederatedLogoutRequested) return
        data.loginState.oidcFederatedLogoutRequested = true

        // Only TOKEN, OAUTH_TOKEN and CENTRAL_ACCESS_TOKEN logins ask for a federated logout URL.
        if(loginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN && loginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN &&
            loginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN) return

        val organization =
            ContextProvider.get().context?.organization ?: return

        // Uses the first user of the current context; without an organization or user context the
        // step ends quietly.
        val userContext = ContextProvider.get().getContext(organization, ContextProvider.get().context?.users?.firstOrNull()) ?: return

        if (organization.isFeatureAvailable(SupportedFeature.OIDC_FEDERATED_LOGOUT)) {
            // The request is started with run() and its result is handled in the complete
            // listener: an unwrapped mobile logout URL is handed to SamlSessionManager, and a null
            // one changes nothing.
            GeneratedLoginWebServiceAPI.getApi()
                .getFederatedOIDCLogout(userContext)
                .setCompleteListener { federatedLogoutResponse: GetOIDCFederatedLogoutResponse ->
                    StringUtils.unwrap(federatedLogoutResponse.mobileLogoutUrl)?.let { mobileLogoutURL ->
                        SamlSessionManager.setJumpLogoutUrl(mobileLogoutURL)
                    }
                }
                .apply { run() }
        }
    }
}
