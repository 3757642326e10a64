/*
 * Tells an email address apart from a plain username on the organization card: a username that
 * looks like an email address is looked up with the central pre-login service.
 */
package com.brivitra.patientengagement.authentication.login.models

val EmailRegex = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
