/*
 * Adapts a raw string result callback to a PasswordService.PasswordResultListener. An error is
 * forwarded to showError. A response string is parsed under the "SetPasswordResponse" name into a
 * PasswordResetResponse and passed to onPasswordResetFailed. With a null listener, both paths do
 * nothing.
 */
package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

final class PasswordServiceResultAdapter implements ResultCallback2<String> {
    final PasswordService.PasswordResultListener callback;

    PasswordServiceResultAdapter(PasswordService.PasswordResultListener passwordResultListener) {
        this.callback = passwordResultListener;
    }

    @Override
    public void onError(ErrorResult errorResult) {
        PasswordService.PasswordResultListener passwordResultListener = this.callback;
        if (passwordResultListener != null) {
            passwordResultListener.showError(errorResult);
        }
    }

    @Override
    public void onSuccess(String str) {
        if (this.callback != null) {
            // Whatever status the parsed response carries, success included, goes to the same
            // listener method. In PasswordChangeActivity that method runs the full status
            // handling, so success still works there.
            PasswordResetResponse passwordResetResponse = ResponseParser.parse(str, "SetPasswordResponse", PasswordResetResponse.class);
            this.callback.onPasswordResetFailed(passwordResetResponse);
        }
    }
}
