/*
 * The last page of the organization pager: it lets the user pick another organization to add.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

class AddOrgFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.wp_login_add_org_fragment, container, false)
        view.findViewById<Button>(R.id.wp_login_add_org_button)?.setOnClickListener {
            startActivity(OrgSelectionActivity.createIntent(requireContext()))
        }
        return view
    }
}
