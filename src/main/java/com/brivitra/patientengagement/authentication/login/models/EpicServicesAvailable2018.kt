/*
 * Services the server reports as available to the user in its 2018 feature list, read by name.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2018 {
    MO_HAPPYTOGETHER,
}
