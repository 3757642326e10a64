package epic.mychart.android.library.api.enums;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

import epic.mychart.android.library.R;

/**
 * The outcome of a login as the hosting application sees it, one for each login result code.
 */
public enum WPAPILoginResult {
    UNKNOWN(R.string.wp_login_result_generic_error),
    SUCCESS(0),
    GENERIC_ERROR(R.string.wp_login_result_generic_error),
    WEBSERVICE_ERROR(R.string.wp_login_result_generic_error),
    NETWORK_NOT_AVAILABLE(R.string.wp_login_result_network_not_available),
    SERVER_OVERLOAD(R.string.wp_login_result_server_unavailable),
    READ_ONLY_SERVER(R.string.wp_login_result_server_unavailable),
    LOGIN_FAILED(R.string.wp_login_result_login_failed),
    PASSWORD_EXPIRED(R.string.wp_login_result_password_expired),
    PASSWORD_EXPIRED_FAILED(R.string.wp_login_result_password_expired),
    MUST_USE_PASSWORD(R.string.wp_login_result_must_use_password),
    SECONDARY_LOGIN_PASSWORD_CHANGED(R.string.wp_login_result_secondary_login_invalid),
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(R.string.wp_login_result_secondary_login_invalid),
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(R.string.wp_login_result_secondary_login_disabled),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(R.string.wp_login_result_max_password_can_reset),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(R.string.wp_login_result_max_password_can_not_reset),
    MAX_PASSWORD_RESET_TRIES_REACHED(R.string.wp_login_result_max_password_can_not_reset),
    COULD_NOT_AUTHENTICATE_WITH_EPIC_ID(R.string.wp_login_result_epic_id_failed),
    EPIC_ID_NO_LINKED_ACCOUNTS(R.string.wp_login_result_epic_id_no_accounts),
    TWO_FACTOR_FAILED(R.string.wp_login_result_two_factor_failed),
    USER_CANCELED(R.string.wp_login_result_user_canceled),
    EXPIRED_TEST_LIBRARY(R.string.wp_login_result_expired_test_library);

    private final int mMessageId;

    WPAPILoginResult(int messageId) {
        mMessageId = messageId;
    }

    public static WPAPILoginResult getLoginResult(LoginResultCode loginResultCode) {
        return loginResultCode == null ? UNKNOWN : valueOf(loginResultCode.name());
    }

    /**
     * @param organizationName The name used where the message names the organisation's server;
     *                         null uses the app's MyChart brand name.
     * @return The message to show the user, or null for a successful login.
     */
    @Nullable
    public String getErrorMessage(Context context, @Nullable String organizationName) {
        if (mMessageId == 0) {
            return null;
        }
        String name = organizationName != null ? organizationName : context.getString(R.string.Branding_MyChartBrandName);
        return context.getString(mMessageId, name);
    }
}
