/*
 * Services the server reports as available to the user in its 2021 feature list, read by name.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2021 {
    PRELOGIN_COVID_STATUS,
}
