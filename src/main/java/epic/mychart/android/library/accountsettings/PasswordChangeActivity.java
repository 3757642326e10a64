/*
 * Lets a logged-in user set a new password, in one of two modes chosen by the PASSWORDCHANGETYPE
 * extra read in onCreate. An expired password is replaced by entering only the new password and
 * its confirmation; a reset asks for old, new and confirm. The submit button and the confirm
 * field's keyboard action both call submitPasswordChange. That method validates, shows the loading
 * view and calls PasswordService with this activity as listener, and every callback hides the
 * loading view again. handleResponse turns the returned status into a message. On success an
 * expiry change runs prelogin and ends through finishWithResult, while a reset refreshes alerts
 * and finishes. A failure shows a dialog whose dismissal may log the user out.
 */
package epic.mychart.android.library.accountsettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.prelogin.LoginStatus;
import epic.mychart.android.library.session.SessionHelper;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

public class PasswordChangeActivity extends MyChartActivity implements PasswordService.PasswordResultListener, PasswordService.PasswordOperationListener {
    /**
     * Decides which fields are shown and which service call is made. With Unknown,
     * submitPasswordChange matches neither branch and sends nothing.
     */
    private PasswordChangeType changeType;
    private View loadingView;
    private ScrollView rootView;
    private LinearLayout oldPasswordSection;
    private TextView subtitleView;
    private TextView oldPasswordHeader;
    private TextView newPasswordHeader;
    private TextView confirmPasswordHeader;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    /**
     * Package-visible so the submit listener in this package can read it.
     */
    EditText confirmPasswordEdit;
    private Button submitButton;

    /**
     * Each constant carries an int value. getEnum returns the first constant with a matching value
     * and falls back to Unknown, so getEnum(2) is PasswordReset and getEnum(7) is Unknown.
     */
    public enum PasswordChangeType {
        Unknown(0),
        PasswordExpiry(1),
        PasswordReset(2);
        
        private final int _value;

        private PasswordChangeType(int i) {
            this._value = i;
        }

        public static PasswordChangeType getEnum(int i) {
            for (PasswordChangeType passwordChangeType : values()) {
                if (passwordChangeType.getValue() == i) {
                    return passwordChangeType;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return this._value;
        }
    }

    protected Object getLoadKey() {
        return null;
    }

    @Override
    public void onPasswordResetResponse(PasswordResetResponse passwordResetResponse) {
        // The loading view shown in submitPasswordChange is hidden before the result is handled.
        this.loadingView.setVisibility(View.GONE);
        handleResponse(passwordResetResponse);
    }

    @Override
    public void onServiceError(ErrorResult errorResult) {
        this.loadingView.setVisibility(View.GONE);
        showErrorResult(errorResult, true);
    }

    public static void putChangeType(Intent intent, PasswordChangeType passwordChangeType) {
        // Uses the same key and Serializable form that createIntent writes and onCreate reads.
        intent.putExtra("PASSWORDCHANGETYPE", passwordChangeType);
    }

    final void submitPasswordChange() {
        // The loading view is shown only after validation passes, and only for the two known
        // change types.
        if (validateInputs()) {
            PasswordChangeType passwordChangeType = this.changeType;
            if (passwordChangeType == PasswordChangeType.PasswordExpiry) {
                this.loadingView.setVisibility(View.VISIBLE);
                // An expiry change sends only the new password, since the old-password section is
                // hidden for that mode.
                PasswordService.changeExpiredPassword(this.newPasswordEdit.getText().toString(), this);
            } else if (passwordChangeType == PasswordChangeType.PasswordReset) {
                this.loadingView.setVisibility(View.VISIBLE);
                PasswordService.changePassword(this.oldPasswordEdit.getText().toString(), this.newPasswordEdit.getText().toString(), this);
            }
        }
    }

    @Override
    protected boolean allowsNavigation() {
        return false;
    }

    protected boolean isLoginRequired() {
        return true;
    }

    protected boolean isOfflineEnabled() {
        return false;
    }

    protected boolean matchesRequest(Object request) {
        return false;
    }

    @Override
    protected void restoreInstanceState(Bundle bundle) {
    }

    @Override
    protected void saveInstanceState(Bundle bundle) {
    }

    public void startPrelogin() {
        LoginStatus.performPrelogin(new PasswordPreloginCallback(this));
    }

    // Shows a toast and returns false when the entered passwords can't be submitted
    private boolean validateInputs() {
        // Mismatch is checked first, so two blank new fields pass this check and are caught by the
        // blank checks below. On mismatch the confirm field is tinted with the theme's warning
        // color when a theme exists.
        if (!this.newPasswordEdit.getText().toString().equals(this.confirmPasswordEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.wp_settings_password_confirm_not_same), Toast.LENGTH_SHORT).show();
            IPETheme themeForCurrentOrganization = ContextProvider.getThemeForCurrentOrganization();
            if (themeForCurrentOrganization != null) {
                this.confirmPasswordEdit.setBackgroundColor(themeForCurrentOrganization.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            }
            return false;
        }
        PasswordChangeType passwordChangeType = this.changeType;
        // For Unknown, only the mismatch check applies and the method returns true.
        if (passwordChangeType == PasswordChangeType.PasswordExpiry) {
            if (StringUtils.isNullOrWhiteSpace(this.newPasswordEdit.getText().toString()) || StringUtils.isNullOrWhiteSpace(this.confirmPasswordEdit.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (passwordChangeType == PasswordChangeType.PasswordReset) {
            if (StringUtils.isNullOrWhiteSpace(this.oldPasswordEdit.getText().toString()) || StringUtils.isNullOrWhiteSpace(this.newPasswordEdit.getText().toString()) || StringUtils.isNullOrWhiteSpace(this.confirmPasswordEdit.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            } else if (this.oldPasswordEdit.getText().toString().equals(this.newPasswordEdit.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initializeContent() {
        this.loadingView = findViewById(R.id.password_loading);
        this.rootView = (ScrollView) findViewById(R.id.wp_password_change_root_view);
        this.oldPasswordSection = (LinearLayout) findViewById(R.id.wp_old_password_section);
        this.subtitleView = (TextView) findViewById(R.id.wp_password_change_password_subtitle);
        this.oldPasswordHeader = (TextView) findViewById(R.id.wp_old_password_header);
        this.newPasswordHeader = (TextView) findViewById(R.id.wp_new_password_header);
        this.confirmPasswordHeader = (TextView) findViewById(R.id.wp_confirm_password_header);
        this.oldPasswordEdit = (EditText) findViewById(R.id.wp_old_password_edittext);
        this.newPasswordEdit = (EditText) findViewById(R.id.wp_new_password_edittext);
        this.confirmPasswordEdit = (EditText) findViewById(R.id.wp_confirm_password_edittext);
        this.submitButton = (Button) findViewById(R.id.wp_password_change_submit_button);
        IPETheme themeForCurrentOrganization = ContextProvider.getThemeForCurrentOrganization();
        if (themeForCurrentOrganization != null) {
            this.rootView.setBackgroundColor(themeForCurrentOrganization.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // The title and the visible fields depend on the change type; Unknown keeps all sections
        // and sets no title.
        switch (this.changeType) {
            case PasswordExpiry:
                setTitle(TextResolver.getString(this, TextResolver.TextKey.ExpiredPasswordTitle));
                // An expired password is replaced without entering the old one
                this.oldPasswordSection.setVisibility(View.GONE);
                break;
            case PasswordReset:
                setTitle(TextResolver.getString(this, TextResolver.TextKey.PasswordResetTitle));
                break;
            default:
                break;
        }
        this.subtitleView.setText(TextResolver.getString(this, TextResolver.TextKey.PasswordRequirements));
        // The confirm field's keyboard action is labelled with the submit button's text, and the
        // editor listener below turns that action into a submit.
        this.confirmPasswordEdit.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), 66);
        this.confirmPasswordEdit.setOnEditorActionListener(new PasswordEditorActionListener(this));
        this.confirmPasswordEdit.addTextChangedListener(new ConfirmPasswordTextWatcher(this));
        this.submitButton.setOnClickListener(new PasswordSubmitClickListener(this));
        SessionHelper.resetIdleTimer();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            // Null when the extra is absent; otherwise the Serializable written by createIntent or
            // putChangeType.
            this.changeType = (PasswordChangeType) intent.getSerializableExtra("PASSWORDCHANGETYPE");
        }
        // The views looked up in setUpViews come from this layout.
        setContentView(R.layout.wp_act_password_change_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout item is inflated only when branding enables it and the menu does not already
        // contain it, which avoids a duplicate item.
        if (menu.findItem(R.id.myc_postloginmenu_logout) == null && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button)) {
            getMenuInflater().inflate(R.menu.wp_post_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Logout runs, and the base handling is still called for every item.
        if (menuItem.getItemId() == R.id.myc_postloginmenu_logout) {
            logout();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The load is skipped when the activity is already finishing.
        if (!isFinishing()) {
            onStarted();
        }
    }

    private void handleResponse(PasswordResetResponse passwordResetResponse) {
        String message;
        boolean success;
        switch (passwordResetResponse.getStatus()) {
            case PasswordStatusSuccess:
                success = true;
                message = getString(R.string.wp_settings_password_change_success_message);
                // The stored password is updated with the new field text for the current session
                // username before any navigation or finish.
                PasswordService.updateStoredPassword(this, SessionUtil.getCurrentUserId(), this.newPasswordEdit.getText().toString());
                break;
            case PasswordStatusErrorIncorrectOld:
                message = getString(R.string.wp_settings_password_error_incorrect_old);
                success = false;
                break;
            case PasswordStatusErrorIncorrectLength:
                // The length message is formatted with the response's minimum and maximum lengths
                // as strings.
                message = getString(R.string.wp_settings_password_error_length, new Object[]{String.valueOf(passwordResetResponse.getMinLength()), String.valueOf(passwordResetResponse.getMaxLength())});
                success = false;
                break;
            case PasswordStatusErrorAlphanumeric:
                message = getString(R.string.wp_settings_password_error_alphanumeric);
                success = false;
                break;
            case PasswordStatusErrorCase:
                message = getString(R.string.wp_settings_password_error_case);
                success = false;
                break;
            case PasswordStatusErrorSpecialCharacters:
                message = getString(R.string.wp_settings_password_error_special_character);
                success = false;
                break;
            case PasswordStatusErrorID:
                message = getString(R.string.wp_settings_password_error_id);
                success = false;
                break;
            case PasswordStatusTooManyAttempts:
                message = getString(R.string.wp_settings_password_error_too_many_attempts);
                success = false;
                break;
            case PasswordStatusExpired:
                message = getString(R.string.wp_settings_password_expired);
                success = false;
                break;
            case PasswordStatusErrorReusedTooSoon:
                message = getString(R.string.wp_settings_password_reused_too_soon);
                success = false;
                break;
            default:
                message = getString(R.string.wp_settings_password_error_unknown);
                success = false;
                break;
        }
        if (success) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            // Expiry success continues through PasswordPreloginCallback, which ends in
            // finishWithResult. Reset success refreshes alerts and finishes without setting a
            // result.
            if (this.changeType == PasswordChangeType.PasswordExpiry) {
                startPrelogin();
            } else {
                AlertManager.getInstance().dismissAlerts(this, true);
                finish();
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // The dialog cannot be dismissed by touching outside it. The OK button has no click
            // listener, so the only follow-up action is the dismiss listener, which logs out on
            // too many attempts.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.wp_settings_password_error_title));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), (DialogInterface.OnClickListener) null);
            dialog.setOnDismissListener(new PasswordDismissListener(this, passwordResetResponse));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public void logout() {
        ViewTextUtil.performLogout(this, false, false);
    }

    public static Intent createIntent(Context context, PasswordChangeType passwordChangeType) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        intent.putExtra("PASSWORDCHANGETYPE", passwordChangeType);
        return intent;
    }

    @Override
    public void showError(ErrorResult errorResult) {
        // Reached from the adapter's error path; it behaves the same as onServiceError.
        this.loadingView.setVisibility(View.GONE);
        showErrorResult(errorResult, true);
    }

    @Override
    public void onPasswordResetFailed(PasswordResetResponse passwordResetResponse) {
        this.loadingView.setVisibility(View.GONE);
        handleResponse(passwordResetResponse);
    }

    // Broadcasts the outcome of the password change workflow and closes the screen
    void finishWithResult(boolean success, LoginStatus.LoginStatusCode loginStatusCode) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // On failure, the intent comes from LoginStatus.createResultIntent with the status code;
        // on success it starts empty. The same intent is both broadcast and set as the activity
        // result.
        Intent intent = success ? new Intent() : LoginStatus.createResultIntent(loginStatusCode);
        intent.setAction("passwordChangeFinished");
        intent.putExtra("passwordChangeWorkflowComplete", success);
        broadcastManager.sendBroadcast(intent);
        if (success) {
            setResult(WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    protected void onLoadFinished() {
    }

    protected void onLoadStarted() {
    }
}
