/*
 * The login screen's fragment: the organizations to log in to, one card each in a pager. Login
 * events that arrive while it isn't listening are kept for it, and a login workflow (an
 * organization to open, a token to log in with) reaches it as a local broadcast (or, with no login
 * screen open, as the intent of the one it opens): an organization
 * chosen in the organization selection gets its card (from the phonebook when the screen has none
 * for it) and brings the login screen back to the front; a token, OAuth code or central access
 * token signs in to the organization that the workflow names. A pre-login page's link to a login
 * method (passcode, biometrics, username and password, another method) opens it on its
 * organization's card. A refused login
 * is shown with the library's message; a finished one closes the login screen.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.viewpager2.widget.ViewPager2
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginLoader
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.getDeepLinkManager
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.api.enums.WPAPILoginResult
import epic.mychart.android.library.customobjects.ErrorResult
import epic.mychart.android.library.customobjects.ServerListResult
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import kotlinx.coroutines.launch

class LoginFragment : Fragment() {

    private val loginModel: LoginLiveModel by activityViewModels()

    private val mLoginEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setPendingLoginEvent(null)
            when (LoginHelper.getEventCode(intent)) {
                LoginHelper.LoginEventCode.LOGIN_ERROR -> {
                    val org = loginModel.getOrganization(LoginHelper.getOrgId(intent) ?: "")
                    val message = WPAPILoginResult.getLoginResult(LoginHelper.getResultCode(intent))
                        .getErrorMessage(context, org?.phonebookEntry?.organizationName) ?: return
                    val alert = AlertUtil.makeAlertFragment(context, org?.getLoginTheme(context) as IPETheme?, null, message, true)
                    alert.addOKButton(context, null)
                    alert.show(childFragmentManager, null)
                }
                LoginHelper.LoginEventCode.LOGIN_SUCCESS -> activity?.finish()
                else -> {}
            }
        }
    }

    /** A pre-login page's link to a login method: the cards act on it once the screen is back in front. */
    private val mPreLoginResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch {
                withResumed { childFragmentManager.fragments.filterIsInstance<OrganizationCardFragment>().forEach { it.onHandlePreLoginResult(intent) } }
            }
        }
    }

    private var mPager: ViewPager2? = null
    private var mAdapter: OrgViewPagerAdapter? = null

    private val mLoginWorkflowReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.getSerializableExtra(EXTRA_LOGIN_WORKFLOW_DATA) as? LoginWorkflowData ?: return
            val orgId = data.orgId ?: return
            when (val workflow = data.workflow) {
                is LoginWorkflowData.Workflow.AuthTokenLogin ->
                    return LoginHelper.performTokenLogin(loginModel.getOrganization(orgId), workflow.username, workflow.authToken, false)
                is LoginWorkflowData.Workflow.OAuthCodeLogin ->
                    return LoginHelper.performOAuthCodeLogin(loginModel.getOrganization(orgId), workflow.oauthToken)
                is LoginWorkflowData.Workflow.CentralAccessTokenLogin ->
                    return LoginHelper.performCentralAccessTokenLogin(loginModel.getOrganization(orgId), workflow.accessToken)
                LoginWorkflowData.Workflow.PreLoginDeepLink -> return
                LoginWorkflowData.Workflow.OrgSelectInternal -> Unit
            }
            startActivity(Intent(context, requireActivity().javaClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            selectOrganization(context, orgId)
        }
    }

    /** Shows the organization's card, adding it from the phonebook when the screen has none for it. */
    private fun selectOrganization(context: Context, orgId: String) {
        if (loginModel.getOrganization(orgId) != null) {
            showOrganization(orgId)
            return
        }
        PhonebookManager.loadPhonebook(context, object : PhonebookManager.PhonebookListener {
            override fun onPhonebookLoaded(phonebook: ServerListResult<WebServer>, isFromServer: Boolean, needsUpdate: Boolean) {
                val server = phonebook.items.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) } ?: return
                val orgs = loginModel.organizations + OrganizationLogin.getSelfSubmittedInstance(server)
                OrganizationLoginLoader.setOrganizations(context, loginModel, orgs)
                mAdapter?.setOrgs(orgs)
                showOrganization(orgId)
            }

            override fun onPhonebookLoadFailed(error: ErrorResult) {}
        })
    }

    private fun showOrganization(orgId: String) {
        mPager?.currentItem = loginModel.organizations.indexOfFirst { it.orgId.equals(orgId, ignoreCase = true) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new login screen has no earlier login to resume.
        if (savedInstanceState == null) setPendingLoginEvent(null)
        BroadcastManager.registerLocalReceiver(requireContext(), mLoginWorkflowReceiver, ACTION_LAUNCH_LOGIN_WORKFLOW)
        BroadcastManager.registerLocalReceiver(requireContext(), mPreLoginResultReceiver, ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN)
    }

    override fun onDestroy() {
        BroadcastManager.unregisterReceiver(requireContext(), mLoginWorkflowReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), mPreLoginResultReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pager = ViewPager2(requireContext()).apply { id = R.id.wp_login_org_pager }
        // A branded app logs in to its own organization only: no page to add another.
        val adapter = OrgViewPagerAdapter(this, applicationApi?.isBrandedApp != true)
        mPager = pager
        mAdapter = adapter
        pager.adapter = adapter
        refApi?.loadAllPhonebookEntries(requireContext()) { entries ->
            val orgs = entries.map { OrganizationLogin.getSelfSubmittedInstance(it) }
            OrganizationLoginLoader.setOrganizations(requireContext(), loginModel, orgs)
            adapter.setOrgs(orgs)
            // The organization an org-select link or the link kept for after login names.
            val data = requireActivity().intent.getSerializableExtra(EXTRA_LOGIN_WORKFLOW_DATA) as? LoginWorkflowData
            val orgId = data?.orgId
                ?: getDeepLinkManager()?.deepLinkPendedForLogin?.params?.get(DeepLinkParam.OrgId) as? String
            orgId?.takeIf { it.isNotBlank() }?.let { selectOrganization(requireContext(), it) }
            // The token login the screen was opened for signs in now that the organizations are loaded.
            if (savedInstanceState == null && data?.workflow !is LoginWorkflowData.Workflow.OrgSelectInternal) mLoginWorkflowReceiver.onReceive(requireContext(), requireActivity().intent)
        }
        return pager
    }

    override fun onStart() {
        super.onStart()
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            mLoginEventReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT"
        )
        // The login event broadcast while the screen was stopped (behind the login's own steps).
        pendingLoginEvent?.let { mLoginEventReceiver.onReceive(requireContext(), it) }
    }

    override fun onStop() {
        BroadcastManager.unregisterReceiver(requireContext(), mLoginEventReceiver)
        super.onStop()
    }

    companion object {
        const val ACTION_LAUNCH_LOGIN_WORKFLOW = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_LOGIN_WORKFLOW"
        const val EXTRA_LOGIN_WORKFLOW_DATA = "LoginFragment#EXTRA_LOGIN_WORKFLOW_DATA"
        const val ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN"

        /**
         * The latest login event (start, error or success), for a login screen that resumes after
         * it was broadcast.
         */
        @JvmStatic
        var pendingLoginEvent: Intent? = null
            private set

        @JvmStatic
        fun setPendingLoginEvent(intent: Intent?) {
            pendingLoginEvent = intent
        }

        /**
         * Hands the workflow to the login screen: the organization to open and how to log in to it.
         * With no login screen to hear it, one is opened for a workflow that names an organization.
         */
        @JvmStatic
        fun launchLoginWorkflow(context: Context, data: LoginWorkflowData) {
            val intent = Intent(ACTION_LAUNCH_LOGIN_WORKFLOW).putExtra(EXTRA_LOGIN_WORKFLOW_DATA, data)
            if (!BroadcastManager.sendLocalBroadcast(context, intent) && !data.orgId.isNullOrBlank()) {
                context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(intent))
            }
        }
    }
}
