package epic.mychart.android.library.prelogin;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The status a SAML error page names (its "status" parameter); a status the app does not know is
 * UNKNOWN_ERROR.
 */
enum SamlErrorCode {
    UNKNOWN_ERROR;

    /**
     * @return The message shown for the error, with its code.
     */
    String getErrorMessageWithCode(Context context) {
        return context.getString(R.string.wp_login_saml_error_with_code, name());
    }
}
