/*
 * The signed-in user as the authenticate web service describes them: a person with a username,
 * the services available to them, and the patients they can act for.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.google.gson.annotations.SerializedName

open class MyChartUser : MyChartPatient() {
    @SerializedName("Username")
    var username: String? = null

    @SerializedName("IsPatient")
    var isPatient: Boolean = false

    @SerializedName("SelectedEncryptionMethod")
    var selectedEncryptionMethod: TicketEncryptionMethod? = null

    @SerializedName("Available2017Features")
    private var available2017Features: List<EpicServicesAvailable2017>? = null

    @SerializedName("Available2019Features")
    private var available2019Features: List<EpicServicesAvailable2019>? = null

    @SerializedName("Available2024Features")
    var available2024Features: List<EpicServicesAvailable2024> = listOf()
        get() = field ?: listOf()

    /** The patients this user can see: themselves if they are a patient, then their proxy subjects. */
    @Transient
    var patientData: MutableList<MyChartPatient> = mutableListOf()
        get() = field ?: mutableListOf<MyChartPatient>().also { field = it }

    @Transient
    private var isLoginWithCentral = false

    fun getAvailable2017Features(): List<EpicServicesAvailable2017> = available2017Features?.filterNotNull() ?: listOf()

    fun getAvailable2019Features(): List<EpicServicesAvailable2019> = available2019Features?.filterNotNull() ?: listOf()

    fun setIsLoginWithCentral(isLoginWithCentral: Boolean) {
        this.isLoginWithCentral = isLoginWithCentral
    }

    fun isLoginWithCentral(): Boolean = isLoginWithCentral

    open fun getPatient(): MyChartPatient? = if (isPatient) this else null

    companion object {
        /** True when the given signed-in user holds the security point. */
        @JvmStatic
        fun hasSecurityPoint(feature: String, user: com.brivitra.patientengagement.core.session.IPEUser?): Boolean =
            user != null && user.hasSecurityPoint(feature)
    }
}
