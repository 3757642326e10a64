/*
 * Short ways to reach the registered hosting application from the login code; null while none is
 * registered.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication

// Named apart from getAuthHostingApi below, whose JVM name the property getter would take.
val authHostingApi: IAuthenticationComponentHostingApplication?
    @JvmName("authHostingApiProperty") get() = IAuthenticationComponentHostingApplication.getInstance()

fun getAuthHostingApi(): IAuthenticationComponentHostingApplication? = IAuthenticationComponentHostingApplication.getInstance()
