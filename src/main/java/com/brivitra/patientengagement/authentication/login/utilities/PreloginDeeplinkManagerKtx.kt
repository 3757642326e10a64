@file:JvmName("PreloginDeeplinkManagerKtx")

package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData

/**
 * Opens the login of the organisation an org-select link names (epichttp://orgselect?orgid=ID, or
 * the legacy form epichttp://orgselect/orgid=ID).
 *
 * @return False when the link names no organisation.
 */
fun handleOrgSelectDeeplink(context: Context, url: String): Boolean {
    val orgId = PreloginDeeplinkManager.getOrgSelectId(PreloginDeeplinkManager.getOrgSelectParameters(Uri.parse(url)))
    if (orgId.isNullOrBlank()) return false
    PreloginDeeplinkManager.launchLoginWorkflow(context, LoginWorkflowData(Uri.decode(orgId), LoginWorkflowData.Workflow.OrgSelectInternal))
    return true
}
