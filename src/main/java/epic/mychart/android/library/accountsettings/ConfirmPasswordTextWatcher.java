package epic.mychart.android.library.accountsettings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error shown on the confirm-password field as soon as the user edits it again.
 */
class ConfirmPasswordTextWatcher implements TextWatcher {
    final PasswordChangeActivity activity;

    ConfirmPasswordTextWatcher(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.confirmPasswordEdit.getError() != null) {
            activity.confirmPasswordEdit.setError(null);
        }
    }
}
