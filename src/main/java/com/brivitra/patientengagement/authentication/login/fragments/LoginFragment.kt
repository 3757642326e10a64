/*
 * The login screen's fragment: the organizations to log in to. Login events that arrive while it
 * isn't listening are kept for it, and a login workflow (an organization to open, a token to log in
 * with) reaches it as a local broadcast.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

class LoginFragment : Fragment() {

    companion object {
        const val ACTION_LAUNCH_LOGIN_WORKFLOW = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_LOGIN_WORKFLOW"
        const val EXTRA_LOGIN_WORKFLOW_DATA = "LoginFragment#EXTRA_LOGIN_WORKFLOW_DATA"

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
         */
        @JvmStatic
        fun launchLoginWorkflow(context: Context, data: LoginWorkflowData) {
            val intent = Intent(ACTION_LAUNCH_LOGIN_WORKFLOW).putExtra(EXTRA_LOGIN_WORKFLOW_DATA, data)
            BroadcastManager.sendLocalBroadcast(context, intent)
        }
    }
}
