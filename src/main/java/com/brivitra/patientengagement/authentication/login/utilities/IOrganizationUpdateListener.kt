/*
 * Notified when the shared login model has newer data for an organization.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

fun interface IOrganizationUpdateListener {
    fun onOrganizationUpdated(org: OrganizationLogin)
}
