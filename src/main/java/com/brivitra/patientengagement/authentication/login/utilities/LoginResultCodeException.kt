/*
 * Thrown by a login step to end the workflow with a specific result code.
 */
package com.brivitra.patientengagement.authentication.login.utilities

class LoginResultCodeException(val code: LoginResultCode) : Exception("Login failed: $code")
