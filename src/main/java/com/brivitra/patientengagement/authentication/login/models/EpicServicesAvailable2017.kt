/*
 * Services the server reports as available to the user in its 2017 feature list, read by name.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2017 {
    HAPPY_TOGETHER,
    PASSWORD_SERVICES,
}
