/*
 * Handles the submit button by starting the activity's own validation and submission, but only
 * when the confirm field has non-blank text. Otherwise it shows a short toast asking the user to
 * verify the password.
 */
package epic.mychart.android.library.accountsettings;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

class PasswordSubmitClickListener implements View.OnClickListener {
    final PasswordChangeActivity activity;

    PasswordSubmitClickListener(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm field is checked here; blank old or new fields are caught later by the
        // activity's validation.
        if (!StringUtils.isNullOrWhiteSpace(activity.confirmPasswordEdit.getText())) {
            activity.submitPasswordChange();
        } else {
            AppCompatActivity activity = this.activity;
            Toast.makeText(activity, activity.getString(R.string.wp_verifypassword_error) , Toast.LENGTH_SHORT ).show();
        }
    }
}
