/*
 * The legacy patient access service's answer: the patients, other than the user, whose records the
 * user can see, as a plain list.
 */
package com.brivitra.patientengagement.authentication.login.models

class LegacyGetPatientAccessesResponse : ArrayList<MyChartPatient>()
