/*
 * Shows editable notification e-mail and phone fields, prefilled from the launching intent, and
 * saves them through SaveClickListener. onCreate resolves prefillEmail and prefillPhone from query
 * parameters first and plain extras second. Those values set the initial text and hints in
 * initializeContent and serve as the baseline the back-press check compares against.
 * onDialogConfirm (the unsaved-changes dialog's save) reuses the button's click path, so every save
 * goes through the same validation. onDialogCancel (its discard) leaves without the check.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.ContactInfo;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationPreferencesActivity extends TitledMyChartActivity {
    /**
     * These keys are used both as intent extra names and, ignoring case, as query parameter names.
     */
    private static final String PARAMETER_EMAIL = "email";
    private static final String PARAMETER_PHONE = "phone";
    EditText emailEditText;
    EditText phoneEditText;
    /**
     * A null or empty value means the field starts blank with the generic hint. A null value also
     * means back counts an empty field as unchanged.
     */
    private String prefillEmail;
    private String prefillPhone;
    Button saveButton;

    /**
     * Extras are added only for values that are not null or whitespace. With an absent extra the
     * field starts blank with the generic hint. contactInfo itself must not be null.
     */
    public static Intent createIntentForAlert(Context context, ContactInfo contactInfo) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        if (!StringUtils.isNullOrWhiteSpace(contactInfo.getEmail())) {
            intent.putExtra(PARAMETER_EMAIL, contactInfo.getEmail());
        }
        if (!StringUtils.isNullOrWhiteSpace(contactInfo.getPhoneNumber())) {
            intent.putExtra(PARAMETER_PHONE, contactInfo.getPhoneNumber());
        }
        return intent;
    }

    /**
     * Both extras are always added, even when null or blank. Whitespace-only values therefore
     * reach the fields, unlike with createIntentForAlert.
     */
    public static Intent createIntentWithContacts(Context context, String email, String phone) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        intent.putExtra(PARAMETER_EMAIL, email);
        intent.putExtra(PARAMETER_PHONE, phone);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_act_notification_preferences_update;
    }

    protected Object getLoadKey() {
        return null;
    }

    @Override
    protected boolean allowsNavigation() {
        return false;
    }

    protected boolean isOfflineEnabled() {
        return false;
    }

    protected boolean matchesRequest(Object request) {
        return false;
    }

    @Override
    protected boolean shouldLoadPatient() {
        return false;
    }

    @Override
    protected boolean showsPatientName() {
        return false;
    }

    @Override
    public void onDialogCancel() {
        super.onBackPressed();
    }

    public void onRefresh() {
    }

    @Override
    public void onDialogConfirm() {
        // Runs the same listener a tap would, so a save started this way still trims, validates
        // the e-mail and disables the button.
        saveButton.callOnClick();
    }

    protected void onLoadFinished() {
    }

    protected void onLoadStarted() {
    }

    @Override
    protected void restoreInstanceState(Bundle bundle) {
    }

    @Override
    protected void saveInstanceState(Bundle bundle) {
    }

    @Override
    protected void initializeContent() {
        setTitle(getString(R.string.wp_notificationpreferences_title));
        View rootView = findViewById(R.id.wp_notification_update_root);
        this.emailEditText = (EditText) findViewById(R.id.wp_email_edittext);
        this.phoneEditText = (EditText) findViewById(R.id.wp_phone_edittext);
        this.saveButton = (Button) findViewById(R.id.wp_notification_savebutton);
        IPETheme themeForCurrentOrganization = ContextProvider.getThemeForCurrentOrganization();
        // The background is tinted only when both the root view and an organization theme exist.
        if (!(rootView == null || themeForCurrentOrganization == null)) {
            rootView.setBackgroundColor(themeForCurrentOrganization.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        if (StringUtil.isNullOrEmpty(this.prefillEmail)) {
            this.emailEditText.setHint(R.string.wp_notificationpreferences_email);
        } else {
            // The prefilled value is used as the hint as well as the text, so it still shows as a
            // hint if the user clears the field.
            this.emailEditText.setHint(this.prefillEmail);
            this.emailEditText.setText(this.prefillEmail);
        }
        if (StringUtil.isNullOrEmpty(this.prefillPhone)) {
            this.phoneEditText.setHint(R.string.wp_notificationpreferences_phone);
        } else {
            this.phoneEditText.setHint(this.prefillPhone);
            this.phoneEditText.setText(this.prefillPhone);
        }
        this.saveButton.setOnClickListener(new SaveClickListener(this));
    }

    @Override
    public void onBackPressed() {
        String email = this.emailEditText.getText().toString();
        String phone = this.phoneEditText.getText().toString();
        String originalEmail = this.prefillEmail;
        // Raw field text is compared without trimming. For example, prefill null with an empty
        // field counts as unchanged. Prefill "x" with the field holding "x " counts as changed,
        // even though the save path would trim both to the same value.
        boolean emailUnchanged = originalEmail == null ? email.isEmpty() : StringUtil.areEqual(originalEmail, email);
        String originalPhone = this.prefillPhone;
        boolean phoneUnchanged = originalPhone == null ? phone.isEmpty() : StringUtil.areEqual(originalPhone, phone);
        if (emailUnchanged && phoneUnchanged) {
            super.onBackPressed();
        } else {
            // Any difference shows the base class's unsaved-changes dialog instead of leaving.
            showAlertDialog(R.string.wp_personalize_unsaved_updates_message, R.string.wp_activity_preferences_alert_title_unsaved_changes, R.string.wp_personalize_unsaved_updates_save_button, R.string.wp_personalize_unsaved_updates_discard_button);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // With no intent, both prefill values stay null and both fields start blank.
        if (intent != null) {
            // Query parameters take precedence over the plain extras
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (queryParameters != null) {
                Iterator it = queryParameters.iterator();
                // Names are matched ignoring case, and a later parameter with the same name
                // overwrites an earlier one.
                while (it.hasNext()) {
                    Parameter parameter = (Parameter) it.next();
                    if (PARAMETER_EMAIL.equalsIgnoreCase(parameter.getName())) {
                        this.prefillEmail = parameter.getValue();
                    }
                    if (PARAMETER_PHONE.equalsIgnoreCase(parameter.getName())) {
                        this.prefillPhone = parameter.getValue();
                    }
                }
            }
            // The plain extra is read only when the query parameters left the value null or empty.
            // For example, a parameter "EMAIL" with value "" falls back to the "email" extra.
            if (StringUtil.isNullOrEmpty(this.prefillEmail)) {
                this.prefillEmail = intent.getStringExtra(PARAMETER_EMAIL);
            }
            if (StringUtil.isNullOrEmpty(this.prefillPhone)) {
                this.prefillPhone = intent.getStringExtra(PARAMETER_PHONE);
            }
        }
    }
}
