/*
 * The patient access service's answer with the patients' full feature access.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

class GetPatientAccessesResponse {
    @SerializedName("Patients")
    var patients: List<MyChartPatient> = listOf()
}
