/*
 * Asks for the passcode of an organization's passcode login. The passcode is checked against the
 * one stored on this device; a right one gives its listener the stored username and device token
 * to log in with, and the last wrong try allowed tells it that no tries are left.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.utilities.ToastUtil
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener
import epic.mychart.android.library.prelogin.PreloginLogin

class EnterPasscodeDialogFragment : DialogFragment() {

    interface IPasscodeListener {
        fun onPasscodeSuccess(username: String?, token: String?)
        fun onPasscodeOutOfAttempts()
    }

    companion object {
        private const val KEY_TINT_COLOR = "EnterPasscodeDialogFragment#TintColor"
        private const val KEY_ORG_ID = "EnterPasscodeDialogFragment#OrgId"

        @JvmStatic
        fun getInstance(tintColor: Int, orgId: String): EnterPasscodeDialogFragment {
            val fragment = EnterPasscodeDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt(KEY_TINT_COLOR, tintColor)
                putString(KEY_ORG_ID, orgId)
            }
            return fragment
        }
    }

    private var mListener: IPasscodeListener? = null

    fun setOnPasscodeListener(listener: IPasscodeListener?) {
        mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val passcodeField = EditText(requireContext()).apply {
            id = R.id.wp_login_passcode_field
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.acct_passcode_title)
            .setView(passcodeField)
            .setPositiveButton(R.string.wp_generic_ok) { _, _ -> checkPasscode(passcodeField.text.toString()) }
            .setNegativeButton(R.string.wp_generic_cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(requireArguments().getInt(KEY_TINT_COLOR))
        }
        return dialog
    }

    private fun checkPasscode(passcode: String) {
        val activity = activity ?: return
        val listener = mListener
        val loginListener = object : IWPOnLoginListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, deepLink: IWPDeepLink?) {
                val remaining = data?.getIntExtra(WPAPIAuthentication.REMAINING_PASSCODE_ATTEMPTS_KEY, -1) ?: -1
                if (remaining == 0) {
                    listener?.onPasscodeOutOfAttempts()
                } else {
                    ToastUtil.makeText(activity, R.string.wp_login_alert_passcode_wrong, Toast.LENGTH_SHORT).show()
                }
            }

            override fun getFragment(): Fragment? = null

            override fun getFragmentActivity(): FragmentActivity = activity
        }
        val credentials = PreloginLogin.retrievePasscodeCredentials(loginListener, passcode, 0) ?: return
        listener?.onPasscodeSuccess(credentials.username, credentials.deviceToken)
    }
}
