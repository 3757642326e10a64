/*
 * Shows one organization's login card and starts logins for it. The fragment arguments hold only
 * the organization id, and the current OrganizationLogin is looked up in a LoginLiveModel shared
 * with the hosting activity every time it is needed. That organization is pushed into a per-card
 * OrganizationCardViewModel, whose uiState drives the Compose card; most card callbacks go
 * straight back to that view model. Public methods let outside callers start specific logins:
 * deep-link results, automatic start, SAML/SSO results and passcode or biometric prompts. A
 * biometric request made after state is saved is held until onResume.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.authentication.login.views.OrganizationCard
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil

/**
 * Registers itself as the passcode listener on every EnterPasscodeDialogFragment attached to its
 * child fragment manager, so passcode results always come back here.
 */
class OrganizationCardFragment : Fragment(), EnterPasscodeDialogFragment.IPasscodeListener {

    companion object {
        const val KEY_ORG_ID: String = "Org_Id"
        private const val KEY_FIRST_ORG = "First_Org"
        /**
         * These extras are read by onHandlePreLoginResult; the launch flags are only acted on when
         * EXTRA_ORG_ID equals this card's organization id.
         */
        const val EXTRA_ORG_ID: String = "OrganizationCardFragment#EXTRA_ORG_ID"
        const val EXTRA_LAUNCH_PASSCODE: String = "OrganizationCardFragment#EXTRA_LAUNCH_PASSCODE"
        const val EXTRA_LAUNCH_BIOMETRIC: String = "OrganizationCardFragment#EXTRA_LAUNCH_BIOMETRIC"
        const val EXTRA_LAUNCH_USERNAME_PASSWORD: String = "OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD"
        const val EXTRA_LAUNCH_CUSTOM_LOGIN: String = "OrganizationCardFragment#EXTRA_LAUNCH_CUSTOM_LOGIN"
        const val EXTRA_CUSTOM_LOGIN_URI: String = "OrganizationCardFragment#EXTRA_CUSTOM_LOGIN_URI"

        @JvmStatic
        fun getInstance(org: OrganizationLogin, isFirstOrg: Boolean): OrganizationCardFragment {
            val fragment = OrganizationCardFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ORG_ID, org.orgId)
            bundle.putBoolean(KEY_FIRST_ORG, isFirstOrg)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read from the arguments on each access; a fragment built without arguments gets an empty id
     * instead of null.
     */
    val orgId: String get() = arguments?.getString(KEY_ORG_ID) ?: ""
    /**
     * Set when biometrics are requested after the state is saved; onResume clears it and shows the
     * prompt then.
     */
    private var hasPendingBiometricPrompt = false

    /**
     * Looked up anew on every access, so it is null when the shared model has no organization for
     * orgId; nearly every caller returns early in that case.
     */
    private val organization: OrganizationLogin?
        get() = loginModel.getOrganization(orgId)

    /**
     * Scoped to this fragment, so each organization card keeps its own UI state.
     */
    internal val viewModel: OrganizationCardViewModel by viewModels()

    // Shared with the hosting activity
    private val loginModel: LoginLiveModel by viewModels({ requireActivity() })

    /**
     * Pushes organization updates from the shared model into the view model, and drops the update
     * when the fragment has no context.
     */
    private val organizationUpdateListener =
        IOrganizationUpdateListener { org -> viewModel.setOrganization(context ?: return@IOrganizationUpdateListener, org) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs for every attach, including dialogs the child fragment manager restores after
        // recreation during super.onCreate, so the listener is set again each time.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is EnterPasscodeDialogFragment) {
                fragment.setOnPasscodeListener(this)
            }
        }
        super.onCreate(savedInstanceState)
        // If the organization is missing or there is no context, no update listener is registered.
        organization?.let { org ->
            val ctx = context ?: return
            loginModel.addListener(org, organizationUpdateListener)
            viewModel.setOrganization(ctx, org)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without a context no view is created, and the fragment shows nothing.
        val context = context ?: return null
        return ComposeView(context).apply {
            setContent {
                // Each new uiState value recomposes the card with the current fields.
                val state by viewModel.uiState.collectAsState()
                OrganizationCard(
                    bannerInfo = state.bannerInfo,
                    showChangeMode = state.canChangeModes,
                    showUsernameOptions = state.canLaunchForgotUsernameWorkflow,
                    showPasswordOptions = state.canLaunchForgotPasswordWorkflow,
                    showNeedHelp = state.hasSupportOptions,
                    liveModel = state.covidLiveModel,
                    isEditMode = state.editMode,
                    handleChangeMode = viewModel::handleChangeMode,
                    showBiometricLogin = state.hasBiometricsSetUp,
                    showPasskeyLogin = state.hasPasscodeSetUp,
                    showSignUp = state.canLaunchSignUp,
                    isLiveOnMyChartCentral = state.isLiveOnMyChartCentral,
                    hideLoginOptions = state.isMyChartCentral,
                    hideSecondaryLogin = state.hideEpicIDBanner,
                    showSecondaryUsername = state.isSelectedOrganizationCard,
                    launchMyChartCentralSignUp = { viewModel.launchSignUp(it, true) },
                    launchSignUp = { viewModel.launchSignUp(it) },
                    loginFeatures = state.loginFeatures,
                    loginMethods = state.loginMethods,
                    loginMode = state.loginMode,
                    myChartBrandName = state.myChartBrandName,
                    myChartCentralUsername = state.myChartCentralUsername,
                    onBiometricLoginSelected = { onBiometricsSelected() },
                    onBackPressed = viewModel::onBackPressed,
                    onContinueSelected = { viewModel.onContinueButtonSelected(activity, childFragmentManager) },
                    onEditPasskeyIdentifierSelected = viewModel::onEditPasskeyIdentifierSelected,
                    onEditUsernameSelected = viewModel::onEditUsernameFieldSelected,
                    onCredentialLoginSelected = viewModel::onCredentialLoginSelected,
                    onForgotEpicIDPasswordSelected = viewModel::onForgotEpicIDPassword,
                    onForgotUsernameSelected = viewModel::onForgotUsernameSelected,
                    onForgotPasswordSelected = viewModel::onForgotPasswordSelected,
                    onMyChartCentralSupportSelected = {
                        viewModel.onMyChartCentralSupportSelected(context)
                    },
                    onNeedHelpSelected = {
                        viewModel.onNeedHelpSelected(childFragmentManager)
                    },
                    onPasscodeSelected = {
                        viewModel.onPasscodeSelected(it, childFragmentManager)
                    },
                    onPasskeySelected = {
                        activity?.let { viewModel.onPasskeySelected(it) }
                    },
                    onRemoveOrgSelected = { ctx, orgName ->
                        viewModel.onRemoveOrgSelected(ctx, childFragmentManager, orgName)
                    },
                    source = state.orgLogoImageSource,
                    orgName = state.orgName,
                    password = state.password,
                    passwordLabel = state.passwordLabel,
                    entry = state.phonebookEntry,
                    scrollState = state.scrollState,
                    setPassword = viewModel::setPassword,
                    setUsername = viewModel::setUsername,
                    showCovidStatusFlag = state.showCovidWidget,
                    showSecondaryPasswordFlag = state.usernameServiceLoading,
                    showEpicIdOptionsFlag = state.showSecondaryPasskeyButton,
                    showLocalPasskeyFlag = state.showPrimaryPasskeyButton,
                    theme = state.theme,
                    username = state.username,
                    usernameLabel = state.usernameLabel,
                    mode = state.transitionModeForAXFocus,
                    showEpicIdUsernameFlag = state.triggerUsernameFocusOnAppear,
                    showSecondaryButtonsFlag = state.verifyingPasskey,
                    localPasskeyModel = state.localPasskeyModel
                )
            }
        }
    }

    private fun onBiometricsSelected() {
        // Once the state is saved, the prompt is deferred by setting the flag; onResume replays
        // this method.
        if (isStateSaved) {
            hasPendingBiometricPrompt = true
            return
        }
        val org = organization ?: return
        // On success the prompt's username and token go to a device-token login with the flag set
        // to true, whereas the passcode path passes false.
        BiometricUtils.showBiometricPrompt(
            this,
            org.phonebookEntry.myChartBrandName,
            { username: String?, token: String? ->
                LoginHelper.performDeviceTokenLogin(org, username, token, true)
            },
            org.orgId
        )
    }

    /**
     * Starts login of specific type based on what is provided in the intent
     *
     * @param data The intent result from a pre-login activity launched from the deep link
     */
    fun onHandlePreLoginResult(data: Intent) {
        // Returns quietly when the organization or context is missing, so a result that arrives
        // while detached is dropped.
        val org = organization ?: return
        val ctx = context ?: return
        val orgId = data.getStringExtra(EXTRA_ORG_ID)
        // Results meant for a different card are ignored, and a missing org id never matches. For
        // example, a result for "A" delivered to card "B" does nothing.
        if (org.orgId != orgId) {
            return
        }
        // Flags are checked in a fixed priority (passcode, biometrics, username/password, custom
        // login), and each one needs that option to be available. If both passcode and biometric
        // flags are set and a passcode exists, only the passcode prompt opens.
        if (data.getBooleanExtra(EXTRA_LAUNCH_PASSCODE, false) && org.phonebookEntry.hasPasscodeSetUp()) {
            viewModel.onPasscodeSelected(ctx, childFragmentManager)
        } else if (data.getBooleanExtra(EXTRA_LAUNCH_BIOMETRIC, false) && org.phonebookEntry.hasBiometricsSetUp(ctx)) {
            onBiometricsSelected()
        } else if (data.getBooleanExtra(EXTRA_LAUNCH_USERNAME_PASSWORD, false) &&
            org.phonebookEntry.isUsernamePasswordLoginAllowed
        ) {
            // MyChart Central is checked before live-on-Central. An organization that is both gets
            // EpicID; one that is only live gets OneField; any other gets UsernamePassword.
            val loginMode = when {
                org.isMyChartCentral -> LoginMode.EpicID
                org.isLiveOnMyChartCentral -> LoginMode.OneField
                else -> LoginMode.UsernamePassword
            }
            viewModel.setLoginMode(ctx, loginMode)
        } else if (data.getBooleanExtra(EXTRA_LAUNCH_CUSTOM_LOGIN, false) &&
            data.hasExtra(EXTRA_CUSTOM_LOGIN_URI)
        ) {
            // A custom URI is started only if it matches one of the organization's login methods,
            // and the matched method's own URI is the one used.
            val method = org.getLoginMethodMatch(data.getStringExtra(EXTRA_CUSTOM_LOGIN_URI))
            if (method != null) {
                handlePreLoginDeeplink(method.uri)
            }
        }
    }

    private fun handlePreLoginDeeplink(uri: String) {
        // The activity and organization may be null; they are passed along unchecked.
        PreloginDeeplinkManager.handleDeeplink(activity, organization, uri)
    }

    /**
     * Automatically starts the first available login for the organization: a MyChart Central passkey, biometrics,
     * passcode, or, when username/password login isn't allowed, its single custom login method.
     *
     * @param org The organization to log in to
     * @param showLoginToAccessFeatureToast Whether to prompt the user to log in when nothing can be started
     * @param tryAllCentralPasskeys Whether existing but unused MyChart Central passkeys are also tried
     */
    fun autoStartLogin(
        org: OrganizationLogin,
        showLoginToAccessFeatureToast: Boolean,
        tryAllCentralPasskeys: Boolean
    ) {
        // Returns without starting anything when the organization has no phonebook entry or the
        // fragment has no context.
        val phonebookEntry = org.phonebookEntry ?: return
        val ctx = context ?: return
        val activity = activity

        // With tryAllCentralPasskeys false, only a USED passkey counts; with it true, an EXISTS
        // passkey also counts.
        val eligiblePasskeyStates: Set<MyChartCentralLoginInfo.PasskeyState> =
            if (tryAllCentralPasskeys) {
                setOf(MyChartCentralLoginInfo.PasskeyState.EXISTS, MyChartCentralLoginInfo.PasskeyState.USED)
            } else {
                setOf(MyChartCentralLoginInfo.PasskeyState.USED)
            }

        when {
            // Only the first matching branch runs. A passkey needs an activity; with none, the
            // check moves on to biometrics.
            eligiblePasskeyStates.contains(org.myChartCentralPasskeyState) && activity != null ->
                viewModel.onPasskeySelected(activity)
            phonebookEntry.hasBiometricsSetUp(ctx) ->
                onBiometricsSelected()
            phonebookEntry.hasPasscodeSetUp() ->
                viewModel.onPasscodeSelected(ctx, childFragmentManager)
            // A custom method is started automatically only when username/password login isn't
            // allowed and selectLoginMethodUri finds exactly one usable URI.
            !phonebookEntry.isUsernamePasswordLoginAllowed -> {
                val uri = selectLoginMethodUri(org)
                if (!uri.isNullOrBlank()) {
                    handlePreLoginDeeplink(uri)
                }
            }
            // The toast appears only when no other branch applied and the caller asked for it.
            showLoginToAccessFeatureToast ->
                ToastUtil.makeText(ctx, R.string.wp_login_deep_link_prompt_message, Toast.LENGTH_SHORT).show()
        }
    }

    // Select only the required custom login method for an organization if an
    // org has 1 login method
    private fun selectLoginMethodUri(org: OrganizationLogin): String? {
        // Methods without a URI are dropped, and SAML logout URIs are removed before counting.
        val uris = org.loginMethods
            .mapNotNull { it.uri }
            .filterNot { uri ->
                SamlLoginActivity.isUriForSamlLogout(uri)
            }
        // Zero or several remaining URIs mean no auto-start. For example, two SAML login URIs
        // yield null and nothing starts.
        if (uris.size != 1) return null
        val uri = uris[0]

        // External SAML and external OIDC logins aren't started automatically
        return uri.takeIf {
            !SamlLoginActivity.isUriForExternalSaml(it) &&
                !SSOLoginActivity.isUriForExternalOidcLogin(it)
        }
    }

    fun launchSignUp() {
        context?.let {
            viewModel.launchSignUp(it)
        }
    }

    fun scrollToTop() {
        viewModel.scrollToTop()
    }

    fun toggleEditMode(editMode: Boolean) {
        viewModel.setEditMode(editMode)
    }

    fun setIsSelectedOrganizationCard(isSelected: Boolean) {
        viewModel.setIsSelectedOrganizationCard(isSelected)
    }

    /**
     * forceRecalculate defaults to false.
     */
    fun onLoginMethodsChanged(forceRecalculate: Boolean = false) {
        val ctx = context ?: return
        val loginMode = viewModel.uiState.value.loginMode
        // Without forceRecalculate, only a card in Secondary mode is reset; other modes keep their
        // state.
        if (loginMode == LoginMode.Secondary || forceRecalculate) {
            viewModel.resetLoginMode(ctx)
        }
    }

    override fun onPasscodeSuccess(username: String?, token: String?) {
        // The organization may be null here and is passed to LoginHelper as it is.
        LoginHelper.performDeviceTokenLogin(organization, username, token, false)
    }

    override fun onPasscodeOutOfAttempts() {
        context?.let {
            // Shows an alert that no passcode tries are left, then resets the login mode so the
            // card leaves the passcode flow.
            val alert = AlertUtil.makeAlertFragment(
                it,
                null as IPETheme?,
                null as CharSequence?,
                resources.getString(R.string.wp_login_alert_passcode_wrong_no_more_tries),
                true
            )
            alert.addOKButton(it, null)
            alert.show(childFragmentManager, null)
            viewModel.resetLoginMode(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the prompt is retried, so each deferred request opens at most
        // one prompt.
        if (hasPendingBiometricPrompt) {
            hasPendingBiometricPrompt = false
            onBiometricsSelected()
        }
    }

    fun performSAMLLogin(intent: Intent?) {
        intent ?: return
        val org = organization ?: return
        // The org id is compared case-insensitively, and a blank or missing id does nothing.
        val orgId: String? = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_ORG_ID")
        val username: String? = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_USERNAME")
        val tempTokenForLucy: String? = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_LUCY_TOKEN")
        val codeForCucAuth: String? = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_OAUTH_TOKEN")
        val codeVerifierForPkce: String? = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_CODE_VERIFIER")

        if (!orgId.isNullOrBlank() && org.orgId.equals(orgId, ignoreCase = true)) {
            // The temporary token is used before the OAuth code, and both paths get the code
            // verifier. If both are blank, no login starts.
            if (!tempTokenForLucy.isNullOrBlank()) {
                LoginHelper.performTokenLogin(org, username, tempTokenForLucy, false, codeVerifierForPkce)
            } else if (!codeForCucAuth.isNullOrBlank()) {
                LoginHelper.performOAuthCodeLogin(org, codeForCucAuth, codeVerifierForPkce)
            }
        }
    }
}
