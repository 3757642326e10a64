/*
 * The organizations of the login screen, shared by the login fragment and each organization's
 * card. A card finds its organization by id and listens for updates to it.
 */
package com.brivitra.patientengagement.authentication.login.models

import androidx.lifecycle.ViewModel
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener

class LoginLiveModel : ViewModel() {
    private val mOrganizations = mutableListOf<OrganizationLogin>()
    private val mListeners = mutableMapOf<String, MutableList<IOrganizationUpdateListener>>()

    val organizations: List<OrganizationLogin>
        get() = mOrganizations.toList()

    fun getOrganization(orgId: String): OrganizationLogin? = mOrganizations.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }

    fun addListener(org: OrganizationLogin, listener: IOrganizationUpdateListener) {
        mListeners.getOrPut(org.orgId) { mutableListOf() }.add(listener)
    }

    /**
     * Replaces the organizations; the listeners of each one that stays are told of its update.
     */
    fun setOrganizations(orgs: List<OrganizationLogin>) {
        mOrganizations.clear()
        mOrganizations.addAll(orgs)
        orgs.forEach { updateOrganization(it) }
    }

    /** Tells the organization's listeners of its update. */
    fun updateOrganization(org: OrganizationLogin) {
        mListeners[org.orgId]?.forEach { it.onOrganizationUpdated(org) }
    }

    override fun onCleared() {
        mListeners.clear()
    }
}
