/*
 * The authentication component: two-factor information and screens for the rest of the app, and
 * what it knows about the current session's sign-in.
 */
package com.brivitra.patientengagement.authentication

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorActivity
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

class AuthenticationComponentAPI : IAuthenticationComponentAPI {

    /** Opens the login screen on the organization's card. */
    override fun executeOrgSelectDeeplink(context: Context, orgId: String) {
        context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(LoginFragment.EXTRA_LOGIN_WORKFLOW_DATA, LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelectInternal)))
    }

    /** The branded app has its one organization: there is none to select. */
    override fun shouldSkipOnboardingOrgSelectionStep(context: Context): Boolean = MyChartManager.isBrandedApp()

    /** The app signs in to its one organization, whatever the id. */
    override fun launchLoginWorkflow(context: Context, orgId: String?) {
        executeOrgSelectDeeplink(context, orgId ?: "")
    }

    /** Only the app's own organization can be signed up for, through the hosting application. */
    override fun launchSignUpWorkflow(context: Context, orgId: String) {
        val server = WebServer.getWebServer(context) ?: return
        if (!orgId.equals(server.orgId, ignoreCase = true)) return
        val host = IAuthenticationComponentHostingApplication.getInstance() ?: return
        if (host.canLaunchSignUpWorkflow(server)) {
            host.launchSignUpWorkflow(context, server, LoginTheme(context, server), null)
        }
    }

    /** Sessions here are opened through the login screens (the web layer's login included). */
    override val isCurrentSessionHeadlessAuth: Boolean
        get() = false

    /** The user's delivery methods from the server, as the two-factor screens take them. */
    override fun loadTwoFactorInformation(
        userContext: UserContext,
        onSuccess: (TwoFactorInformation) -> Unit,
        onFailure: () -> Unit,
    ) {
        AuthWebServiceProvider.getInstance()
            .createGetInfoService(userContext, false)
            .setCompleteListener { info ->
                val destinations = info?.userDeliveryMethods?.filterNotNull()?.map { it.value }
                if (destinations.isNullOrEmpty()) {
                    onFailure()
                } else {
                    onSuccess(TwoFactorInformation(destinations.toTypedArray(), info.canTrustDevice, info.email, info.phone))
                }
            }
            .setErrorListener { onFailure() }
            .run()
    }

    override fun supportsTwoFactorOptIn(userContext: UserContext): Boolean =
        userContext.organization?.isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN) == true

    override fun getIntentForTwoFactorEnrollment(context: Context, userContext: UserContext, twoFactorInformation: TwoFactorInformation): Intent? =
        TwoFactorActivity.makeIntent(context, userContext, twoFactorInformation, true)

    override fun getIntentForTwoFactorAuthentication(context: Context, userContext: UserContext, twoFactorInformation: TwoFactorInformation): Intent? =
        TwoFactorActivity.makeIntent(context, userContext, twoFactorInformation, false)

    /** The patients' feature access comes with the login's patient list; nothing more to load. */
    override fun getFullFeatureAccessInformation(context: Context, onComplete: (() -> Unit)?) {
        onComplete?.invoke()
    }

    /** No passkey is kept on this device for the organisation. */
    override val isLocalPasskeyLoginAvailable: Boolean
        get() = false

    /** The organisation's server registers passkeys (the passkey endpoints). */
    override val isCentralPasskeyLoginAvailable: Boolean
        get() = true

    /** No single sign-on session: sign-in here is by password, token or device token. */
    override val samlToken: String?
        get() = null

    override val currentPreLoginTheme: IPETheme?
        get() = null
}
