package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPEUser

/**
 * Holds the session of a restricted access: the organization, user and patient it acts for, and
 * the theme it is drawn in. It is apart from the signed-in session that ContextProvider holds.
 */
object AuthenticationSessionManager {

    @JvmStatic
    fun getInstance(): AuthenticationSessionManager = this

    var organization: IPEOrganization? = null

    var user: IPEUser? = null

    var patient: IPEPatient? = null

    var theme: IPETheme? = null
}
