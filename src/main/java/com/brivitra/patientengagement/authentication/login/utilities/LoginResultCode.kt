/*
 * Result codes of a login attempt. The int value travels in broadcast and result intents and is
 * mapped back with fromInt; a failed step throws the code's exception.
 */
package com.brivitra.patientengagement.authentication.login.utilities

enum class LoginResultCode(val value: Int) {
    UNKNOWN(-1),
    SUCCESS(0),
    GENERIC_ERROR(1),
    WEBSERVICE_ERROR(2),
    NETWORK_NOT_AVAILABLE(3),
    SERVER_OVERLOAD(4),
    READ_ONLY_SERVER(5),
    LOGIN_FAILED(6),
    PASSWORD_EXPIRED(7),
    PASSWORD_EXPIRED_FAILED(8),
    MUST_USE_PASSWORD(9),
    SECONDARY_LOGIN_PASSWORD_CHANGED(10),
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(11),
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(12),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(13),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(14),
    MAX_PASSWORD_RESET_TRIES_REACHED(15),
    COULD_NOT_AUTHENTICATE_WITH_EPIC_ID(16),
    EPIC_ID_NO_LINKED_ACCOUNTS(17),
    TWO_FACTOR_FAILED(18),
    USER_CANCELED(19),
    EXPIRED_TEST_LIBRARY(20);

    /**
     * A new exception carrying this code, for a login step to throw.
     */
    val exception: LoginResultCodeException
        get() = LoginResultCodeException(this)

    companion object {
        /**
         * An unknown value gives UNKNOWN.
         */
        @JvmStatic
        fun fromInt(value: Int): LoginResultCode {
            return entries.firstOrNull { it.value == value } ?: UNKNOWN
        }

        /**
         * The result code for a login status the authenticate web service returned. The secondary
         * login failures other than a changed password or a disabled method all mean the stored
         * device token can no longer be used.
         */
        @JvmStatic
        fun getCodeForStatus(status: LoginStatus?): LoginResultCode {
            return when (status) {
                LoginStatus.Success -> SUCCESS
                LoginStatus.Failed -> LOGIN_FAILED
                LoginStatus.PasswordExpired -> PASSWORD_EXPIRED
                LoginStatus.SecondaryLoginPasswordChanged -> SECONDARY_LOGIN_PASSWORD_CHANGED
                LoginStatus.SecondaryLoginDisabledByOrganization -> SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION
                LoginStatus.SecondaryLoginInvalidAuthToken,
                LoginStatus.SecondaryLoginDeviceInActive,
                LoginStatus.SecondaryLoginDeviceNotFound,
                LoginStatus.SecondaryLoginUnknownError -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                LoginStatus.Unknown, null -> UNKNOWN
            }
        }
    }
}
