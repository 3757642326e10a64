/*
 * Which login form the organization card shows. The ID container covers the three modes that
 * share one form: a single username field, the central ID login and the organization's local login.
 */
package com.brivitra.patientengagement.authentication.login.models

sealed class LoginMode {
    data object HideAll : LoginMode()

    data object Secondary : LoginMode()

    data object UsernamePassword : LoginMode()

    sealed class EpicIDContainer : LoginMode()

    data object OneField : EpicIDContainer()

    data object EpicID : EpicIDContainer()

    data object Local : EpicIDContainer()
}
