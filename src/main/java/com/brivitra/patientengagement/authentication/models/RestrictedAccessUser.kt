/*
 * Acts as the MyChartUser during restricted access. It forwards patient, security-point and
 * nickname lookups to the patient held by AuthenticationSessionManager, and it measures its
 * timeout from its own creation time.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.AuthenticationSessionManager
import java.util.Date

class RestrictedAccessUser : MyChartUser() {
    var ticketTimeout = 0.0
    private var creationTimestamp = Date()
    override fun getPatient(): MyChartPatient? {
        val patient = AuthenticationSessionManager.patient
        return if (patient is MyChartPatient) {
            patient
        } else null
    }

    override fun hasSecurityPoint(feature: String): Boolean {
        return patient?.hasSecurityPoint(feature) ?: false
    }

    /**
     * Compares elapsed milliseconds against ticketTimeout minus one. With the default
     * ticketTimeout of 0, any elapsed time is greater than -1, so the user counts as timed out
     * until ticketTimeout is raised.
     */
    override fun isTimeout(): Boolean {
        val currentTimestamp = Date()
        val msSinceCreation = currentTimestamp.time - creationTimestamp.time
        return msSinceCreation > ticketTimeout - 1
    }

    override fun getNickname(): String? {
        return patient?.nickname
    }

    override fun getNickname(context: Context?, preferRefusalName: Boolean): String? {
        return patient?.getNickname(context, preferRefusalName)
            ?: super.getNickname(context, preferRefusalName)
    }
}
