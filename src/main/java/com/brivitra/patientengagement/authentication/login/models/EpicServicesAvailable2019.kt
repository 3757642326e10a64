/*
 * Services the server reports as available to the user in its 2019 feature list, read by name.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2019 {
    HomePage,
}
