/*
 * Services the server reports as available to the user in its 2024 feature list, read by name.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2024 {
    HEALTH_CONNECT,
    REMOTE_PROXY_ACCESS,
    VISITS_LIST_SECURITY,
}
