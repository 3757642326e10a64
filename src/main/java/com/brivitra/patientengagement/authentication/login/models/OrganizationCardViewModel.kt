/*
 * Holds and updates the state of one organization's login card. setOrganization builds an
 * immutable OrganizationCardUiState from an OrganizationLogin and publishes it through a
 * StateFlow. Each user action reads the current state and writes a modified copy back. Continuing
 * with a username that matches EmailRegex asks the central prelogin service where it belongs, then
 * picks EpicID mode, a passkey attempt, or Local mode. Passkey attempts run in viewModelScope and
 * change tempMyChartCentralLoginInfo, a working copy of the stored central login info.
 * setLoginMode is the one path for mode changes and recomputes canChangeModes each time, and
 * setOrganization must run first because most handlers return early while organization is null.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity
import com.brivitra.patientengagement.authentication.login.fragments.EnterPasscodeDialogFragment
import com.brivitra.patientengagement.authentication.login.fragments.SupportOptionsFragment
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.MyChartCentralPreloginServiceAPI
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.authentication.login.utilities.UniversalLoginReportingServiceAPI
import com.brivitra.patientengagement.authentication.login.utilities.authHostingApi
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities.PasskeyAuthenticationResult
import com.brivitra.patientengagement.authentication.utilities.AuthenticationUtils
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessUtil
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartCustomTabActivity
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrganizationCardViewModel : ViewModel() {
    /**
     * Trims the input and returns null for null, empty or whitespace-only strings. Any other value
     * goes through android.graphics.Color.parseColor to an ARGB int, which is wrapped as a Compose
     * Color. For example, " #FF0000 " is trimmed to "#FF0000" and becomes opaque red, while a
     * value parseColor cannot read gives null.
     */
    fun colorFromHexOrNull(hex: String?): Color? {
        return hex?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                val colorInt = try {
                    android.graphics.Color.parseColor(it)
                } catch (e: IllegalArgumentException) {
                    return null
                }
                Color(colorInt)
            }
    }

    /**
     * Set only by setOrganization. Most action handlers return early without doing anything while
     * it is null.
     */
    private var organization: OrganizationLogin? = null
    /**
     * The central login info persisted on the phonebook entry, read in setOrganization for orgs
     * that are central or live on central. It decides whether a central passkey is reported to the
     * local passkey page, and it supplies the username kept when NoPasskeysError is saved back.
     */
    private var storedMyChartCentralLoginInfo: MyChartCentralLoginInfo? = null
    /**
     * A separate object built from the stored info in setOrganization, so username and
     * passkeyState changes during this session do not touch the stored instance. It is only
     * written back to storage in the NoPasskeysError branch.
     */
    private var tempMyChartCentralLoginInfo: MyChartCentralLoginInfo = MyChartCentralLoginInfo()
    /**
     * All writes go through update with copy, so collectors always receive a new state instance.
     * Fields that are not copied, such as scrollState, keep the same object across copies.
     */
    private val _uiState = MutableStateFlow(OrganizationCardUiState())
    val uiState: StateFlow<OrganizationCardUiState> = _uiState.asStateFlow()

    /**
     * Each log call receives the organization's phonebook URL, or an empty string when there is no
     * entry.
     */
    private val universalLoginAuditTracker = UniversalLoginReportingServiceAPI.UniversalLoginAuditTracker()

    /**
     * animateScrollTo is a suspend call on the ScrollState held in the state, so it runs on the UI
     * dispatcher in viewModelScope. Because copies keep the same ScrollState, this scrolls
     * whatever view is bound to that instance.
     */
    fun scrollToTop() {
        viewModelScope.launch(AndroidUiDispatcher.Main) {
            uiState.value.scrollState.animateScrollTo(0)
        }
    }

    fun setEditMode(editMode: Boolean) {
        _uiState.update { it.copy(editMode = editMode) }
    }

    /**
     * Shows nothing unless organization, refApi and fragmentManager are all present. The removal
     * itself only runs when the user confirms in the alert.
     */
    fun onRemoveOrgSelected(context: Context, fragmentManager: FragmentManager?, orgName: String) {
        val org = organization ?: return
        val referralComponent = refApi ?: return
        fragmentManager ?: return
        val removeOrgAlert = AlertUtil.makeAlertFragment(
            context,
            LoginTheme(),
            context.getString(R.string.wp_login_remove_org_button),
            context.getString(R.string.wp_login_remove_org_confirmation_message, orgName),
            true
        )
        // Cancel is attached as the positive button with no listener, so it only dismisses. The
        // confirm action sits on the negative button.
        removeOrgAlert.addPositiveButton(context.getString(R.string.wp_generic_cancel), null)
        // Removes the web server by orgId, using an empty string when orgId is null. It then sends
        // the local broadcast for changed favorite organizations so receivers can refresh their
        // lists.
        removeOrgAlert.addNegativeButton(context.getString(R.string.wp_login_remove_org_button_confirm)) { _, _ ->
            val loginInfo = org.orgId ?: ""
            referralComponent.removeWebServerFromPreferred(context, loginInfo)
            BroadcastManager.sendLocalBroadcast(
                context,
                "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_CHANGE_FAVORITE_ORGS"
            )
        }
        removeOrgAlert.show(fragmentManager, null)
    }

    /**
     * Decides the next login step from the typed username. Blank input shows a toast. A username
     * matching EmailRegex is looked up with the central prelogin service. Any other value goes
     * straight to Local mode.
     */
    fun onContinueButtonSelected(activity: Activity?, fragmentManager: FragmentManager) {
        if (activity == null) { return }
        setUsername(uiState.value.username.trim(), uiState.value.loginMode)
        if (uiState.value.username.isBlank()) {
            // Uses the organization's custom username label when one was set in setOrganization,
            // otherwise the generic username string.
            val label = uiState.value.usernameLabel.ifBlank { activity.getString(R.string.wp_login_username) }
            showEmptyFieldToast(activity, label)
            return
        } else if (EmailRegex.matches(uiState.value.username)) {
            // Setting usernameServiceLoading also makes setUsername ignore edits until a callback
            // clears the flag.
            _uiState.update { it.copy(usernameServiceLoading = true) }
            val phonebookEntry = organization?.phonebookEntry
            // Uses an empty URL when the organization has no phonebook entry. The first lambda
            // handles results, the second handles WebServiceFailedException, and run() starts the
            // request.
            MyChartCentralPreloginServiceAPI.getCentralPreloginInfo(
                phonebookEntry?.url ?: "",
                uiState.value.username,
                { result ->
                    if (result == null) {
                        // A null result is treated like a customer-side failure, so the alert
                        // shows the generic server error message.
                        _uiState.update { it.copy(usernameServiceLoading = false) }
                        onQueryFailedAtCustomer(activity, fragmentManager, null)
                    } else if(result.responseStatus != 10 && result.responseStatus != 200) {
                        _uiState.update {
                            it.copy(
                                usernameServiceLoading = false,
                                usernameStatus = UsernameStatus.UNKNOWN,
                            )
                        }
                        onQueryFailedAtCentral(activity, fragmentManager)
                    } else if (result.shouldRedirectToCentral) {
                        // The typed username is recorded as the central username, and the status
                        // becomes EPIC_ID.
                        _uiState.update {
                            it.copy(
                                myChartCentralUsername = uiState.value.username,
                                usernameServiceLoading = false,
                                usernameStatus = UsernameStatus.EPIC_ID,
                            )
                        }
                        if (tempMyChartCentralLoginInfo.centralUsername != uiState.value.username) {
                            tempMyChartCentralLoginInfo.centralUsername = uiState.value.username
                            tempMyChartCentralLoginInfo.passkeyState = MyChartCentralLoginInfo.PasskeyState.NONE
                        }
                        // The primary button shows only for USED. The secondary button shows for
                        // both EXISTS and USED.
                        _uiState.update {
                            it.copy(
                                showPrimaryPasskeyButton = tempMyChartCentralLoginInfo.passkeyState ==
                                        MyChartCentralLoginInfo.PasskeyState.USED,
                                showSecondaryPasskeyButton = tempMyChartCentralLoginInfo.passkeyState !=
                                        MyChartCentralLoginInfo.PasskeyState.NONE
                            )
                        }
                        // An automatic passkey attempt is only considered when no passkey state is
                        // known. With EXISTS or USED, the buttons above are shown instead and the
                        // card moves directly to EpicID mode.
                        var doPasskeyLogin = false
                        if (tempMyChartCentralLoginInfo.passkeyState == MyChartCentralLoginInfo.PasskeyState.NONE) {
                            // Central orgs need the passkey prelogin feature. Member orgs only
                            // need to be live on central.
                            doPasskeyLogin = if (uiState.value.isMyChartCentral) {
                                organization?.preloginFeatures?.isPreloginFeatureAvailable(
                                    SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED
                                ) == true
                            } else {
                                uiState.value.isLiveOnMyChartCentral
                            }
                        }
                        if (doPasskeyLogin) {
                            // Passing EpicID makes onPasskeySelected switch to EpicID after the
                            // attempt whatever the outcome, and it suppresses error toasts.
                            onPasskeySelected(activity, LoginMode.EpicID)
                        } else {
                            setLoginMode(activity, LoginMode.EpicID)
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                usernameServiceLoading = false,
                                usernameStatus = UsernameStatus.LOCAL,
                            )
                        }
                        // The service did not ask for a redirect, so the username is handled by
                        // the organization itself.
                        setLoginMode(activity, LoginMode.Local)
                    }
                },
                { error ->
                    _uiState.update { it.copy(usernameServiceLoading = false) }
                    onQueryFailedAtCustomer(activity, fragmentManager, error)
                }
            ).run()
        } else {
            // Non-email usernames skip the service call and are marked LOCAL.
            _uiState.update { it.copy(usernameStatus = UsernameStatus.LOCAL) }
            setLoginMode(activity, LoginMode.Local)
        }
    }

    /**
     * Validates username first, then password, and stops at the first blank field with a toast.
     * Otherwise it hands the credentials to LoginHelper.
     */
    fun onCredentialLoginSelected(context: Context) {
        setUsername(uiState.value.username.trim(), uiState.value.loginMode)
        if (uiState.value.username.isBlank()) {
            val label = uiState.value.usernameLabel.ifBlank { context.getString(R.string.wp_login_username) }
            showEmptyFieldToast(context, label)
            return
        } else if (uiState.value.password.isBlank()) {
            val label = uiState.value.passwordLabel.ifBlank { context.getString(R.string.wp_login_password) }
            showEmptyFieldToast(context, label)
            return
        }
        // The save-username argument is true only when applicationApi exists and reports saving as
        // enabled. A null applicationApi gives false.
        LoginHelper.performUsernamePasswordLogin(
            organization,
            uiState.value.username,
            uiState.value.password,
            !(applicationApi?.isSaveUsernameDisabled ?: true),
            uiState.value.isLiveOnMyChartCentral
                    && uiState.value.usernameStatus == UsernameStatus.EPIC_ID
                    && uiState.value.loginMode is LoginMode.EpicID
                    && !uiState.value.isMyChartCentral,
            tempMyChartCentralLoginInfo.passkeyState
        )
    }

    /**
     * Does nothing without an organization or fragment manager. getInstance may return null, in
     * which case nothing is shown.
     */
    fun onNeedHelpSelected(fragmentManager: FragmentManager?) {
        val org = organization ?: return
        fragmentManager ?: return
        SupportOptionsFragment.getInstance(org.orgId, null)
            ?.show(fragmentManager, null)
    }

    /**
     * The passcode dialog is tinted with the card theme's TINT_COLOR and opened for this orgId.
     */
    fun onPasscodeSelected(context: Context, fragmentManager: FragmentManager?) {
        val org = organization ?: return
        fragmentManager ?: return
        EnterPasscodeDialogFragment.getInstance(
            uiState.value.theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR),
            org.orgId
        ).show(fragmentManager, null)
    }

    /**
     * A null loginMode means the passkey button was pressed directly: the verifying indicator
     * shows at once and failures show a toast. A non-null loginMode comes from the continue flow:
     * failures stay silent and the card switches to that mode afterwards.
     */
    fun onPasskeySelected(activity: Activity, loginMode: LoginMode? = null) {
        // Same eligibility rule as the continue flow: central orgs need the passkey feature,
        // member orgs must be live on central.
        var doPasskeyLogin = if (uiState.value.isMyChartCentral) {
            organization?.preloginFeatures?.isPreloginFeatureAvailable(
                SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED
            ) == true
        } else {
            uiState.value.isLiveOnMyChartCentral
        }
        // Central orgs pass no username. Member orgs pass the central username held in the working
        // copy.
        var username: String? = if (uiState.value.isMyChartCentral) {
            null
        } else {
            tempMyChartCentralLoginInfo.centralUsername
        }
        // Member orgs also need a non-blank central username. For example, a live member org whose
        // centralUsername is "" is not eligible and falls back.
        doPasskeyLogin = doPasskeyLogin && (!username.isNullOrBlank() || uiState.value.isMyChartCentral)
        if (doPasskeyLogin && organization != null) {
            // usernameServiceLoading blocks username edits during the attempt. verifyingPasskey
            // starts true only for direct button presses.
            _uiState.update { it.copy(
                usernameServiceLoading = true,
                verifyingPasskey = loginMode == null)
            }
            viewModelScope.launch {
                // Passed to tryPasskeyAuthentication. When it is invoked, it replaces the loading
                // state with the verifying state and announces verification through TalkBack.
                val announcePasskeyVerification: (Boolean) -> Unit = {
                    _uiState.update { state -> state.copy(usernameServiceLoading = false, verifyingPasskey = true) }
                    AccessibilityUtil.announceWithTalkBack(activity, activity.getString(R.string.wp_login_verifying_passkey))
                }
                // The last argument is true only for a member org live on central, which is the
                // same flag later passed to performPasskeyLogin.
                val result = LoginHelper.tryPasskeyAuthentication(
                    organization,
                    activity,
                    announcePasskeyVerification,
                    username,
                    uiState.value.isLiveOnMyChartCentral && !uiState.value.isMyChartCentral
                )
                when (result) {
                    is PasskeyAuthenticationResult.Success -> {
                        // Completes the login with the authentication result. The secondary button
                        // stays visible because a passkey is now known to work.
                        LoginHelper.performPasskeyLogin(
                            organization,
                            result,
                            username,
                            uiState.value.isLiveOnMyChartCentral && !uiState.value.isMyChartCentral
                        )
                        _uiState.update { it.copy(showSecondaryPasskeyButton = true) }
                    }
                    is PasskeyAuthenticationResult.NoPasskeysError -> {
                        // The account has no passkeys, so the state becomes NONE. It is persisted
                        // only when stored info already existed, keeping the stored central
                        // username.
                        tempMyChartCentralLoginInfo.passkeyState = MyChartCentralLoginInfo.PasskeyState.NONE
                        val storedMyChartCentralLoginInfo = storedMyChartCentralLoginInfo
                        if (storedMyChartCentralLoginInfo != null) {
                            organization?.phonebookEntry?.saveCentralLoginInfo(
                                getMyChartCentralDxoId(organization),
                                MyChartCentralLoginInfo(
                                    storedMyChartCentralLoginInfo.centralUsername,
                                    tempMyChartCentralLoginInfo.passkeyState
                                )
                            )
                        }
                        _uiState.update { it.copy(
                            showPrimaryPasskeyButton = false,
                            showSecondaryPasskeyButton = false,
                        ) }
                        // The secondary view may have been offering the passkey; with it gone, the
                        // mode is recomputed from scratch.
                        if (uiState.value.loginMode == LoginMode.Secondary) {
                            resetLoginMode(activity)
                        }
                    }
                    is PasskeyAuthenticationResult.PromptError -> {
                        // A failed or dismissed prompt still shows that a passkey exists. A USED
                        // state stays USED, and anything else becomes EXISTS, for example NONE
                        // becomes EXISTS.
                        tempMyChartCentralLoginInfo.passkeyState = if (
                            tempMyChartCentralLoginInfo.passkeyState == MyChartCentralLoginInfo.PasskeyState.USED
                        ) MyChartCentralLoginInfo.PasskeyState.USED
                        else MyChartCentralLoginInfo.PasskeyState.EXISTS

                        _uiState.update { it.copy(showSecondaryPasskeyButton = true)}
                    }
                    is PasskeyAuthenticationResult.NetworkError -> {
                        // Network errors, and any result type not handled above, show a toast only
                        // for direct button presses.
                        if (loginMode == null) {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.wp_login_passkey_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    else -> {
                        if (loginMode == null) {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.wp_login_passkey_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // Runs after every outcome, so neither flag stays set. The requested mode is
                // applied last.
                _uiState.update { it.copy(usernameServiceLoading = false, verifyingPasskey = false) }
                if (loginMode != null) {
                    setLoginMode(activity, loginMode)
                }
            }
        } else {
            // Not eligible: a continue-flow call moves silently to the requested mode, and a
            // direct press shows the passkey error toast.
            if (loginMode != null) {
                setLoginMode(activity, loginMode)
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.wp_login_passkey_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Opens the organization's local passkey page in a custom tab. Nothing happens unless the
     * login URL is non-blank and both the app launch scheme and orgId are available.
     */
    private fun onLocalPasskeyButtonClicked(context: Context) {
        val loginUrl = uiState.value.localPasskeyModel.loginUrl
        if (loginUrl.isNotBlank()) {
            val appUrlScheme = applicationApi?.getAppLaunchScheme(context)
            val orgId = organization?.orgId
            if (appUrlScheme != null && orgId != null) {
                val centralPasskeyStates = setOf(
                    MyChartCentralLoginInfo.PasskeyState.USED,
                    MyChartCentralLoginInfo.PasskeyState.EXISTS
                )
                // True when the stored central state is USED or EXISTS. A null stored info or NONE
                // gives false, which is sent as "false".
                val centralPasskeyExists = centralPasskeyStates.contains(storedMyChartCentralLoginInfo?.passkeyState)
                var url = AuthenticationUtils.normalizeUrl(loginUrl)
                val queryParams = mapOf(
                    "launchScheme" to appUrlScheme,
                    "lang" to LocaleUtil.currentPELocale().getCommandCode(),
                    "orgID" to orgId,
                    "shouldShowCentralPasskeyButton" to centralPasskeyExists.toString(),
                    "mobile" to "1",
                )
                // Parameters are added in the map's insertion order, and any blank value is
                // skipped. For example, an empty locale command code leaves out lang.
                for ((key, value) in queryParams) {
                    if (value.isNotBlank()) {
                        url = WebUtil.addQueryParamToUrl(url, key, value)
                    }
                }
                val intent = MyChartCustomTabActivity.getIntent(context, url, uiState.value.theme)
                context.startActivity(intent)
            }
        }
    }

    /**
     * The flag is written from a coroutine in viewModelScope rather than directly in the caller's
     * frame.
     */
    fun setIsSelectedOrganizationCard(isSelected: Boolean) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSelectedOrganizationCard = isSelected) }
        }
    }

    /**
     * Moves to the next login mode when the user asks for a different login method. It first
     * refreshes canChangeModes and isCredentialLoginSupported in state, and does nothing more when
     * no change is allowed.
     */
    fun handleChangeMode(context: Context) {
        val canZOpenEpicIdInsteadButton = organization?.areOtherLoginMethodsAvailable(context) == true ||
                uiState.value.showPrimaryPasskeyButton
        val isUsernameAndPasswordSupported = organization?.phonebookEntry?.isUsernamePasswordLoginAllowed ?: false
        val canChangeModes = canChangeModes(organization, context)
        _uiState.update {
            it.copy(canChangeModes = canChangeModes, isCredentialLoginSupported = isUsernameAndPasswordSupported)
        }
        if (canChangeModes) {
            // Transition table: UsernamePassword goes to Secondary. Secondary goes to OneField
            // when live on central, else to UsernamePassword when credentials are allowed, else
            // the mode is reset. OneField goes to Secondary when other methods or the primary
            // passkey exist, else reset. EpicID goes to Local and Local goes to EpicID, each
            // logged. HideAll always resets.
            val nextMode = when (uiState.value.loginMode) {
                LoginMode.UsernamePassword -> {
                    LoginMode.Secondary
                }
                LoginMode.Secondary -> {
                    if (uiState.value.isLiveOnMyChartCentral) {
                        LoginMode.OneField
                    } else if (isUsernameAndPasswordSupported) {
                        LoginMode.UsernamePassword
                    } else {
                        // resetLoginMode sets the mode itself, so the method returns and skips the
                        // focus step below.
                        resetLoginMode(context)
                        return
                    }
                }
                LoginMode.OneField -> {
                    if (canZOpenEpicIdInsteadButton) {
                        LoginMode.Secondary
                    } else {
                        resetLoginMode(context)
                        return
                    }
                }
                LoginMode.EpicID -> {
                    universalLoginAuditTracker.logUsernameInsteadButtonClick(
                        organization?.phonebookEntry?.url ?: ""
                    )
                    LoginMode.Local
                }
                LoginMode.Local -> {
                    if (uiState.value.usernameStatus == UsernameStatus.LOCAL) {
                        LoginMode.Local
                    } else {
                        universalLoginAuditTracker.logUseEpicIDInsteadButtonClick(
                            organization?.phonebookEntry?.url ?: ""
                        )
                        LoginMode.EpicID
                    }
                }
                LoginMode.HideAll -> {
                    resetLoginMode(context)
                    return
                }
            }
            // After the switch, accessibility focus moves to the username field for
            // UsernamePassword and OneField and to the secondary list for Secondary. EpicID and
            // Local leave focus alone.
            setLoginMode(context, nextMode)
            when (nextMode) {
                LoginMode.UsernamePassword, LoginMode.OneField -> {
                    setUsernameAccessibilityFocused()
                }
                LoginMode.Secondary -> {
                    setSecondaryLoginAccessibilityFocused()
                }
                else -> { }
            }
        }
    }

    /**
     * Rebuilds the login method buttons and the biometrics, passcode and credential flags from the
     * current organization. Methods that SamlLoginActivity says to hide are dropped. Internal SAML
     * or OIDC links get the POSITIVE tone and all others NEUTRAL.
     */
    private fun recalculateSecondaryLoginMethods(context: Context) {
        val org = organization ?: return
        val loginMethodModels = org.loginMethods.mapNotNull {
            if (SamlLoginActivity.shouldHideSamlLoginMethod(it)) {
                return@mapNotNull null
            }
            val isInternalLink = SamlLoginActivity.isUriForInternalSaml(Uri.parse(it.uri)) ||
                SSOLoginActivity.isUriForInternalOidcLogin(it.uri)
            val tone = if (isInternalLink) ButtonTone.POSITIVE else ButtonTone.NEUTRAL
            LoginMethodModel(
                it.getIcon(context),
                it.name,
                { context -> PreloginDeeplinkManager.handleDeeplink(context, org, it.uri) },
                tone,
                colorFromHexOrNull(it.buttonColorHex),
                colorFromHexOrNull(it.textColorHex)
            )
        }
        _uiState.update { it.copy(
            hasBiometricsSetUp = org.phonebookEntry?.hasBiometricsSetUp(context) ?: false,
            hasPasscodeSetUp = org.phonebookEntry?.hasPasscodeSetUp() ?: false,
            isCredentialLoginSupported = org.phonebookEntry.isUsernamePasswordLoginAllowed,
            loginMethods = loginMethodModels
        ) }
    }

    /**
     * Without forCentral, sign-up uses this organization's entry and the card theme with no extra
     * arguments. With forCentral, it uses the central phonebook entry, a theme built for that
     * entry, and learnMore=true. Any missing piece makes it return without launching.
     */
    fun launchSignUp(context: Context, forCentral: Boolean = false) {
        val org = organization ?: return
        val mainApplication = IAuthenticationComponentHostingApplication.getInstance() ?: return
        val phonebookEntry = org.phonebookEntry ?: return
        val theme = uiState.value.theme
        if (!forCentral) {
            mainApplication.launchSignUpWorkflow(context, phonebookEntry, theme, null)
        } else {
            val pe = getMyChartCentralPhonebookEntry(org) ?: return
            val launchArgs = hashMapOf("learnMore" to "true")
            mainApplication.launchSignUpWorkflow(context, pe, LoginTheme(context, pe), launchArgs)
        }
    }

    /**
     * Only EpicID and Local have a back step: each logs its button, clears the password and
     * returns to OneField with focus on the username. In every other mode the call changes
     * nothing.
     */
    fun onBackPressed(context: Context) {
        val fallBackMode = when (uiState.value.loginMode) {
            LoginMode.EpicID -> {
                universalLoginAuditTracker.logCentralBackButtonClick(organization?.phonebookEntry?.url ?: "")
                LoginMode.OneField
            }
            LoginMode.Local -> {
                universalLoginAuditTracker.logLocalBackButtonClick(organization?.phonebookEntry?.url ?: "")
                LoginMode.OneField
            }
            else -> return
        }
        _uiState.update { it.copy(password = "") }
        setLoginMode(context, fallBackMode)
        setUsernameAccessibilityFocused()
    }

    /**
     * The help URL is the organization's own faqUrl for a central org. Otherwise it is the central
     * entry's faqUrl, and the call stops when that is null.
     */
    fun onMyChartCentralSupportSelected(context: Context) {
        val org = organization ?: return
        val helpUrl = if (org.isMyChartCentral) {
            org.phonebookEntry.faqUrl
        } else {
            val centralPE = getMyChartCentralPhonebookEntry(org) ?: return
            centralPE.faqUrl ?: return
        }
        // The central phonebook entry is required on both paths, so even a central org opens
        // nothing when it cannot be found.
        val centralEntry = getMyChartCentralPhonebookEntry(org) ?: return
        // The deeplink uses this organization when the card is central. Otherwise it uses an
        // OrganizationLogin wrapping the central entry, with false as the second argument.
        PreloginDeeplinkManager.handleDeeplink(
            context,
            if (uiState.value.isMyChartCentral) {
                org
            } else {
                OrganizationLogin(centralEntry, false)
            },
            "epichttp://internalwebview?url=${helpUrl}"
        )
    }

    /**
     * Starts the forgot-password flow for this organization's own entry and theme. It needs the
     * hosting API, otherwise it returns.
     */
    fun onForgotPasswordSelected(context: Context) {
        val org = organization ?: return
        val authenticationHostingAPI = authHostingApi ?: return
        authenticationHostingAPI.launchForgotPasswordWorkflow(
            context,
            org.phonebookEntry,
            org.getLoginTheme(context)
        )
    }

    /**
     * Starts the same forgot-password flow against the central phonebook entry, with a theme built
     * from that entry instead of the card's theme.
     */
    fun onForgotEpicIDPassword(context: Context) {
        val org = organization ?: return
        val pe = getMyChartCentralPhonebookEntry(org) ?: return
        val centralTheme = LoginTheme(context, pe)
        val authenticationHostingAPI = authHostingApi ?: return
        authenticationHostingAPI.launchForgotPasswordWorkflow(
            context,
            pe,
            centralTheme
        )
    }

    fun onForgotUsernameSelected(context: Context) {
        val org = organization ?: return
        val authenticationHostingAPI = authHostingApi ?: return
        authenticationHostingAPI.launchForgotUsernameWorkflow(
            context,
            org.phonebookEntry,
            org.getLoginTheme(context)
        )
    }

    /**
     * Returns to OneField and raises triggerUsernameFocusOnAppear for 500 ms. The UI can react to
     * the field appearing, and the flag does not stay set for later appearances.
     */
    fun onEditPasskeyIdentifierSelected(context: Context) {
        viewModelScope.launch {
            setLoginMode(context, LoginMode.OneField)
            _uiState.update { it.copy(triggerUsernameFocusOnAppear = true) }
            delay(500)
            _uiState.update { it.copy(triggerUsernameFocusOnAppear = false) }
        }
    }

    /**
     * Logs the matching back button in EpicID or Local, then clears the password and returns to
     * OneField from any mode. Unlike onBackPressed, it does not request accessibility focus.
     */
    fun onEditUsernameFieldSelected(context: Context) {
        when(uiState.value.loginMode) {
            LoginMode.EpicID -> {
                universalLoginAuditTracker.logCentralBackButtonClick(organization?.phonebookEntry?.url ?: "")
            }
            LoginMode.Local -> {
                universalLoginAuditTracker.logLocalBackButtonClick(organization?.phonebookEntry?.url ?: "")
            }
            else -> {}
        }
        viewModelScope.launch {
            _uiState.update { it.copy(password = "") }
            setLoginMode(context, LoginMode.OneField)
        }
    }

    /**
     * A no-network error gets its own title and message. Every other error, and a null error, gets
     * no title and the generic server error message.
     */
    private fun onQueryFailedAtCustomer(
        context: Context,
        fragmentManager: FragmentManager,
        error: WebServiceFailedException?
    ) {
        val title = if (error?.type == WebServiceExceptionType.NoNetworkConnectionError) {
            context.getString(R.string.wp_login_no_network_title)
        } else { null }
        val message = context.getString(
            if (error?.type == WebServiceExceptionType.NoNetworkConnectionError) {
                R.string.wp_login_no_network
            } else {
                R.string.wp_generic_failed_servererror
            }
        )
        val alertFragment = AlertUtil.makeAlertFragment(
            context,
            null,
            title,
            message,
            true
        )
        alertFragment.addOKButton(context, null)
        alertFragment.show(fragmentManager, null)
    }

    /**
     * Explains that the username cannot be used centrally. The text includes the organization name
     * and, when a custom username label exists, that label too.
     */
    private fun onQueryFailedAtCentral(
        context: Context,
        fragmentManager: FragmentManager
    ) {
        val message: String
        val secondary: String
        if(uiState.value.usernameLabel.isBlank()) {
            message = context.getString(
                R.string.wp_login_epic_id_not_available_default,
                uiState.value.orgName
            )
            secondary = context.getString(
                R.string.wp_login_use_organization_username_default,
                uiState.value.orgName
            )
        } else {
            message = context.getString(
                R.string.wp_login_epic_id_not_available_override,
                uiState.value.orgName, uiState.value.usernameLabel
            )
            secondary = context.getString(
                R.string.wp_login_use_organization_username_override,
                uiState.value.orgName, uiState.value.usernameLabel
            )
        }
        val alertFragment = AlertUtil.makeAlertFragment(
            context,
            null,
            null,
            message,
            true
        )
        // Go back only dismisses, so the mode and username status stay as they were.
        alertFragment.addNeutralButton(
            context.getString(R.string.wp_login_generic_go_back),
            { dialog, _ -> dialog?.dismiss() }
        )
        // Choosing the organization's own username marks the status LOCAL and moves to Local mode.
        alertFragment.addButton(secondary, { dialog, _ ->
            dialog?.dismiss()
            _uiState.update { it.copy(usernameStatus = UsernameStatus.LOCAL) }
            setLoginMode(context, LoginMode.Local)
        })
        alertFragment.show(fragmentManager, null)
    }

    /**
     * Ignores the edit when the given mode differs from the current one (input from a field of
     * another mode), while the lookup runs, or while a passkey is verified. For example, typing on
     * a non-central org in EpicID is ignored, but on a central org it is accepted.
     */
    fun setUsername(username: String, currentLoginMode: LoginMode) {
        if (currentLoginMode != uiState.value.loginMode || uiState.value.usernameServiceLoading ||
            uiState.value.verifyingPasskey) {
            return
        } else if ((uiState.value.loginMode is LoginMode.EpicID || uiState.value.loginMode is LoginMode.Local)
            && organization?.isMyChartCentral == false) {
            return
        }
        _uiState.update { it.copy(username = username) }
    }

    fun setPassword(password: String) {
        _uiState.update { it.copy(password = password) }
    }

    /**
     * Stores the organization first, so handlers can use it even if the hosting API is missing. In
     * that case the method returns before any state is published or a mode is set. Otherwise it
     * builds all derived models, publishes them in one update, and then sets the initial mode.
     */
    fun setOrganization(context: Context, organization: OrganizationLogin) {
        this.organization = organization
        val authenticationHostingAPI = authHostingApi ?: return
        val preloginFeatures = organization.preloginFeatures
        val phonebookEntry = organization.phonebookEntry
        val bannerText = organization.getInfoBannerText(context) ?: ""
        // A banner is created only for non-blank text. Its action opens the more-info deeplink
        // only when hasMoreInfo is true, and is a no-op otherwise.
        val banner = if (bannerText.isNotBlank()) {
            BannerInfoModel(
                bannerText,
                organization.hasMoreInfo(),
                organization.isBannerWarning,
                { bannerContext ->
                    if (organization.hasMoreInfo()) {
                        PreloginDeeplinkManager.handleDeeplink(
                            bannerContext,
                            organization,
                            organization.moreInfoEpicHttp
                        )
                    }
                }
            )
        } else {
            null
        }
        val loginMethodModels = organization.loginMethods.mapNotNull {
            // Null uri and name are replaced with "" on the LoginMethod objects themselves. Later
            // rebuilds in recalculateSecondaryLoginMethods therefore see non-null values.
            val uri = it.uri ?: ""
            val name = it.name ?: ""
            it.uri = uri
            it.name = name
            if (SamlLoginActivity.shouldHideSamlLoginMethod(it)) {
                return@mapNotNull null
            }
            val isInternalLink = SamlLoginActivity.isUriForInternalSaml(Uri.parse(it.uri)) ||
                SSOLoginActivity.isUriForInternalOidcLogin(it.uri)
            val tone = if (isInternalLink) ButtonTone.POSITIVE else ButtonTone.NEUTRAL
            LoginMethodModel(
                it.getIcon(context),
                it.name ?: "",
                { context -> PreloginDeeplinkManager.handleDeeplink(context, organization, it.uri) },
                tone,
                colorFromHexOrNull(it.buttonColorHex),
                colorFromHexOrNull(it.textColorHex)
            )
        }
        // Icon fallback order: the icon from the populated info, then the feature's own icon, then
        // the question-mark drawable. The lambda always returns a model, so no feature is dropped.
        val loginFeatures = organization.loginFeatures.mapNotNull {
            val missingInfo = LoginHelper.populateMissingInfo(context, it)
            val defaultIcon = missingInfo.getIcon(context) ?: it.icon ?:
                LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark)
            LoginFeatureModel(
                defaultIcon,
                it.name ?: "",
                { context: Context ->
                    PreloginDeeplinkManager.handleDeeplink(context, organization, it.uri ?: "")
                }
            )
        }
        val isCredentialLoginSupported = phonebookEntry?.isUsernamePasswordLoginAllowed ?: false
        val isLiveOnMyChartCentral = organization.isLiveOnMyChartCentral
        val isMyChartCentral = organization.isMyChartCentral
        var usernameStatus = UsernameStatus.UNKNOWN
        var passkeyState = MyChartCentralLoginInfo.PasskeyState.NONE
        var username = phonebookEntry.savedUsername ?: ""

        // When saving usernames is disabled, the saved username and the stored central info are
        // both cleared, and no username is prefilled.
        if (applicationApi?.isSaveUsernameDisabled == true) {
            organization.phonebookEntry.deleteSavedUsername()
            organization.phonebookEntry.saveCentralLoginInfo(getMyChartCentralDxoId(organization), MyChartCentralLoginInfo())
            username = ""
        }

        var myChartCentralUsername = ""
        // Central info is loaded only for orgs that are central or live on central, and the
        // working copy is a fresh object built from it.
        if (isLiveOnMyChartCentral || isMyChartCentral) {
            storedMyChartCentralLoginInfo = organization.phonebookEntry.getSavedCentralLoginInfo(getMyChartCentralDxoId(organization))
            tempMyChartCentralLoginInfo = storedMyChartCentralLoginInfo?.let {
                MyChartCentralLoginInfo(
                    it.centralUsername,
                    it.passkeyState,
                    it.memberPhonebookEntry,
                    it.isMyChartCentral
                )
            } ?: MyChartCentralLoginInfo()
            myChartCentralUsername = storedMyChartCentralLoginInfo?.centralUsername ?: ""
            passkeyState = storedMyChartCentralLoginInfo?.passkeyState ?: MyChartCentralLoginInfo.PasskeyState.NONE
            if (username.isBlank() &&
                storedMyChartCentralLoginInfo?.centralUsername != null &&
                storedMyChartCentralLoginInfo?.centralUsername?.isNotBlank() == true
            ) {
                usernameStatus = UsernameStatus.EPIC_ID
                username = myChartCentralUsername
            }
        }

        val localPasskeyLoginUrl = phonebookEntry.localPasskeyLoginUrl ?: ""
        // Publishes every derived value in one update. The primary passkey button needs USED, a
        // central username, live on central and a member org. The secondary button needs USED or
        // EXISTS with a username on a live org, or a central org with the passkey feature. The
        // local passkey button needs the feature, a URL and a member org.
        _uiState.update { it.copy(
            bannerInfo = banner,
            canLaunchForgotUsernameWorkflow = authenticationHostingAPI.canLaunchForgotUsernameWorkflow(
                context,
                organization.phonebookEntry
            ),
            canLaunchForgotPasswordWorkflow = authenticationHostingAPI.canLaunchForgotPasswordWorkflow(
                context,
                organization.phonebookEntry
            ),
            canLaunchSignUp = authenticationHostingAPI.canLaunchSignUpWorkflow(organization.phonebookEntry),
            covidLiveModel = organization.preloginCovidLiveModel,
            passwordLabel = if (organization.hasCustomPasswordLabel()) {
                organization.getPasswordText(context)
            } else { "" },
            theme = organization.getLoginTheme(context),
            usernameLabel = if (organization.hasCustomUsernameLabel()) {
                organization.getUsernameText(context)
            } else { "" },
            hasBiometricsSetUp = phonebookEntry?.hasBiometricsSetUp(context) ?: false,
            hasPasscodeSetUp = phonebookEntry?.hasPasscodeSetUp() ?: false,
            hasSupportOptions = organization.hasSupportOptions(),
            isCredentialLoginSupported = isCredentialLoginSupported,
            isLiveOnMyChartCentral = isLiveOnMyChartCentral,
            isMyChartCentral = isMyChartCentral,
            hideEpicIDBanner = true,
            loginFeatures = loginFeatures,
            loginMethods = loginMethodModels,
            myChartBrandName = phonebookEntry?.myChartBrandName ?: "",
            myChartCentralUsername = storedMyChartCentralLoginInfo?.centralUsername ?: "",
            orgLogoImageSource = organization.getOrgLogo(context),
            orgName = phonebookEntry?.organizationName ?: "",
            phonebookEntry = phonebookEntry,
            showCovidWidget = RestrictedAccessUtil.isRestricted(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                organization.orgId
            ),
            showPrimaryPasskeyButton =
                    passkeyState == MyChartCentralLoginInfo.PasskeyState.USED
                    && myChartCentralUsername.isNotBlank()
                    && isLiveOnMyChartCentral
                    && !isMyChartCentral,
            showSecondaryPasskeyButton = (
                    passkeyState in
                            setOf(MyChartCentralLoginInfo.PasskeyState.USED, MyChartCentralLoginInfo.PasskeyState.EXISTS)
                    && myChartCentralUsername.isNotBlank()
                    && isLiveOnMyChartCentral
                    )
                    ||
                    (
                    isMyChartCentral
                    && (
                        preloginFeatures != null
                        && preloginFeatures.isPreloginFeatureAvailable(
                            SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED
                        )
                    ) == true
                    ),
            localPasskeyModel = LocalPasskeyModel(
                localPasskeyLoginUrl,
                showButton = (
                        preloginFeatures != null
                        && preloginFeatures.isPreloginFeatureAvailable(
                            SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED
                        ) == true
                )
                && localPasskeyLoginUrl.isNotBlank()
                && !isMyChartCentral,
                onClick = { onLocalPasskeyButtonClicked(context) }
            ),
            username = username,
            usernameStatus = usernameStatus
        ) }
        // getLoginMode picks the starting mode, and setLoginMode also computes canChangeModes for
        // it.
        setLoginMode(context, getLoginMode(organization, context))

    }

    /**
     * Rebuilds the login methods before choosing the mode, so the mode choice uses current method
     * data.
     */
    fun resetLoginMode(context: Context) {
        recalculateSecondaryLoginMethods(context)
        setLoginMode(context, getLoginMode(organization, context))
    }

    /**
     * Sets transitionModeForAXFocus to Secondary, which asks the UI to put accessibility focus on
     * the secondary login list. The write runs on the UI dispatcher.
     */
    private fun setSecondaryLoginAccessibilityFocused() {
        viewModelScope.launch(AndroidUiDispatcher.Main) {
            _uiState.update { it.copy(transitionModeForAXFocus = LoginMode.Secondary) }
        }
    }

    /**
     * UsernamePassword serves as the marker for the username field, including when the card is in
     * OneField mode.
     */
    private fun setUsernameAccessibilityFocused() {
        viewModelScope.launch(AndroidUiDispatcher.Main) {
            _uiState.update { it.copy(transitionModeForAXFocus = LoginMode.UsernamePassword) }
        }
    }

    /**
     * Returns false without an organization or in HideAll. Secondary allows a change when
     * credentials are allowed or the org is live on central. Local allows it only after an EPIC_ID
     * result. EpicID allows it for non-central orgs that allow credentials. OneField and
     * UsernamePassword allow it when other methods or the primary passkey button exist.
     */
    private fun canChangeModes(organization: OrganizationLogin?, context: Context): Boolean {
        organization ?: return false
        val android = organization.areOtherLoginMethodsAvailable(context) || uiState.value.showPrimaryPasskeyButton
        val isUsernameAndPasswordSupported = organization.phonebookEntry?.isUsernamePasswordLoginAllowed ?: false
        return when (uiState.value.loginMode) {
            LoginMode.Secondary -> {
                isUsernameAndPasswordSupported || uiState.value.isLiveOnMyChartCentral
            }
            LoginMode.Local -> {
                uiState.value.usernameStatus == UsernameStatus.EPIC_ID
            }
            LoginMode.EpicID -> {
                isUsernameAndPasswordSupported && !uiState.value.isMyChartCentral
            }
            LoginMode.HideAll -> {
                false
            }
            LoginMode.OneField, LoginMode.UsernamePassword -> {
                android
            }
        }
    }

    /**
     * Two updates are needed because canChangeModes reads loginMode from state, so the new mode
     * has to be stored first.
     */
    fun setLoginMode(context: Context, loginMode: LoginMode) {
        _uiState.update { it.copy(loginMode = loginMode) }
        val canChangeModes = canChangeModes(organization, context)
        _uiState.update { it.copy(canChangeModes = canChangeModes) }
    }

    /**
     * Shows the empty-field message formatted with the given label, using ToastUtil for a short
     * toast.
     */
    private fun showEmptyFieldToast(context: Context, fieldLabel: String) {
        ToastUtil.makeText(
            context,
            context.getString(R.string.wp_login_empty_field, fieldLabel),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The defaults describe an empty card in HideAll mode with no actions available until
     * setOrganization publishes real values. The default ScrollState is created once per default
     * instance and reused by every copy.
     */
    data class OrganizationCardUiState(
        val bannerInfo: BannerInfoModel? = null,
        val canChangeModes: Boolean = false,
        val canLaunchForgotUsernameWorkflow: Boolean = false,
        val canLaunchForgotPasswordWorkflow: Boolean = false,
        val canLaunchSignUp: Boolean = false,
        val covidLiveModel: LiveModel? = null,
        val editMode: Boolean = false,
        val hasBiometricsSetUp: Boolean = false,
        val hasPasscodeSetUp: Boolean = false,
        val hasSupportOptions: Boolean = false,
        val isCredentialLoginSupported: Boolean = false,
        val isLiveOnMyChartCentral: Boolean = false,
        val isMyChartCentral: Boolean = false,
        val hideEpicIDBanner: Boolean = false,
        val isSelectedOrganizationCard: Boolean = false,
        val loginFeatures: List<LoginFeatureModel> = emptyList(),
        val loginMethods: List<LoginMethodModel> = emptyList(),
        val loginMode: LoginMode = LoginMode.HideAll,
        val myChartBrandName: String = "",
        val myChartCentralUsername: String = "",
        val onBiometricLoginSelected: () -> Unit = {},
        val orgLogoImageSource: IImageDataSource? = null,
        val orgName: String = "",
        val password: String = "",
        val passwordLabel: String = "",
        val phonebookEntry: IPEPhonebookEntry? = null,
        val scrollState: ScrollState = ScrollState(0),
        val showCovidWidget: Boolean = false,
        val usernameServiceLoading: Boolean = false,
        val showPrimaryPasskeyButton: Boolean = false,
        val showSecondaryPasskeyButton: Boolean = false,
        val localPasskeyModel: LocalPasskeyModel = LocalPasskeyModel("", false, {}),
        val theme: IPETheme = LoginTheme(),
        val username: String = "",
        val usernameLabel: String = "",
        val usernameStatus: UsernameStatus = UsernameStatus.UNKNOWN,
        val transitionModeForAXFocus: LoginMode? = null,
        val triggerUsernameFocusOnAppear: Boolean = false,
        val verifyingPasskey: Boolean = false
    )

    /**
     * UNKNOWN is the state before a lookup or prefill. EPIC_ID follows a redirect response or a
     * prefill from central info. LOCAL follows a non-email continue, a non-redirect response, or
     * the Local choice in the central failure alert.
     */
    enum class UsernameStatus {
        UNKNOWN,
        EPIC_ID,
        LOCAL
    }

    /**
     * buttonColor and textColor are null when the method has no hex value. onSelected opens the
     * method's URI as a prelogin deeplink.
     */
    data class LoginMethodModel(
        val imageSource: IImageDataSource,
        val name: String,
        val onSelected: (context: Context) -> Unit,
        val tone: ButtonTone,
        val buttonColor: Color?,
        val textColor: Color?,
    )

    /**
     * onSelected opens the feature's URI as a deeplink for this organization, using "" when the
     * URI is null.
     */
    data class LoginFeatureModel(
        val imageSource: IImageDataSource?,
        val name: String,
        val onSelected: (context: Context) -> Unit
    )

    /**
     * The defaults make an empty banner whose selection does nothing.
     */
    data class BannerInfoModel(
        val bannerText: String = "",
        val hasMoreInfo: Boolean = false,
        val isBannerWarning: Boolean = false,
        val onSelected: (context: Context) -> Unit = {}
    )

    /**
     * showButton is computed once in setOrganization. onClick opens the local passkey page with
     * loginUrl.
     */
    data class LocalPasskeyModel(
        val loginUrl: String,
        val showButton: Boolean,
        val onClick: () -> Unit
    )
}
