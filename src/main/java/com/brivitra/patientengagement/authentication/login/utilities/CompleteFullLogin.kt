/*
 * Finishes a full login from an authentication response. Any failure goes to the login error
 * handler instead of propagating to the caller.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI

internal suspend fun completeFullLogin(data: AuthenticateResponse, loginRequest: IAuthenticationComponentAPI.LoginRequest) {
    try {
        LoginHelper.completeFullLoginAsync(data, loginRequest)
    } catch (resultException: LoginResultCodeException) {
        // A result-code failure keeps its specific code. Every other exception is reported as
        // GENERIC_ERROR.
        LoginHelper.handleError(resultException.code, loginRequest)
    } catch (ex: Exception) {
        LoginHelper.handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
    }
}
