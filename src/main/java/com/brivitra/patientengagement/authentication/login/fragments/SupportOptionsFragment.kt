/*
 * The help an organization offers on its login card: its help page, opened in a custom tab.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.core.mychartweb.MyChartCustomTabActivity
import com.brivitra.patientengagement.core.session.IPETheme

class SupportOptionsFragment : DialogFragment() {

    companion object {
        private const val KEY_ORG_ID = "SupportOptionsFragment#OrgId"

        /**
         * @param theme The theme of the help page; null for the organization's login theme.
         */
        @JvmStatic
        fun getInstance(orgId: String, theme: IPETheme?): SupportOptionsFragment? {
            val fragment = SupportOptionsFragment()
            fragment.arguments = Bundle().apply { putString(KEY_ORG_ID, orgId) }
            fragment.mTheme = theme
            return fragment
        }
    }

    private var mTheme: IPETheme? = null

    private val loginModel: LoginLiveModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val org = loginModel.getOrganization(requireArguments().getString(KEY_ORG_ID) ?: "")
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.wp_login_need_help_button)
            .setNegativeButton(R.string.wp_generic_cancel, null)
        val faqUrl = org?.phonebookEntry?.faqUrl
        if (org != null && !faqUrl.isNullOrBlank()) {
            builder.setItems(arrayOf(getString(R.string.wp_login_faqs))) { _, _ ->
                val context = requireContext()
                context.startActivity(MyChartCustomTabActivity.getIntent(context, faqUrl, mTheme ?: org.getLoginTheme(context)))
            }
        }
        return builder.create()
    }
}
