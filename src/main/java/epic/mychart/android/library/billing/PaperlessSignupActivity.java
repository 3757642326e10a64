package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.PaperlessSignupAlert;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * Signs the patient up for paperless billing: the primary box is the agreement, the secondary and
 * tertiary boxes ask for statement notices by email and by text message, one of which is needed
 * when the organisation requires a notice (tickler).
 */
public class PaperlessSignupActivity extends PostLoginMyChartActivity {

    private static final String KEY_SIGNUP_DATA = "signupData";

    /**
     * The sign-up screen, opened from the alert that prompts for it.
     */
    public static Intent makeIntent(Context context, PaperlessSignupAlert alert) {
        return new Intent(context, PaperlessSignupActivity.class);
    }

    PaperlessBillingSignupSettings signupData;
    CheckBox primaryCheckBox;
    CheckBox secondaryCheckBox;
    CheckBox tertiaryCheckBox;
    private Button signupButton;
    private TextView statusText;

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_billing_paperless_title);
        setContentView(R.layout.wp_bil_paperless_signup);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        signupData = savedInstanceState.getParcelable(KEY_SIGNUP_DATA);
    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(KEY_SIGNUP_DATA, signupData);
    }

    @Override
    protected void initializeContent() {
        statusText = findViewById(R.id.wp_paperless_status);
        primaryCheckBox = findViewById(R.id.wp_paperless_primary_checkbox);
        secondaryCheckBox = findViewById(R.id.wp_paperless_secondary_checkbox);
        tertiaryCheckBox = findViewById(R.id.wp_paperless_tertiary_checkbox);
        signupButton = findViewById(R.id.wp_paperless_signup_button);

        primaryCheckBox.setOnCheckedChangeListener(new PaperlessSignupPrimaryCheckListener(this));
        secondaryCheckBox.setOnCheckedChangeListener(new PaperlessSignupSecondaryCheckListener(this));
        tertiaryCheckBox.setOnCheckedChangeListener(new PaperlessSignupTertiaryCheckListener(this));
        findViewById(R.id.wp_paperless_tertiary_label).setOnClickListener(new ToggleCheckBoxClickListener(this));
        signupButton.setOnClickListener(new PaperlessSignupButtonListener(this));
    }

    @Override
    protected boolean isDataLoaded() {
        return signupData != null;
    }

    @Override
    protected void refreshData() {
        displayData();
    }

    @Override
    protected void loadData() {
        ServiceRequest<String> request = new ServiceRequest<>(this, new SettingsCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("billing/paperlessbillingsettings", "<GetPaperlessBillingSettingsRequest/>");
    }

    void displayData() {
        PaperlessSignupResult status = signupData.getPaperlessStatus();
        boolean eligible = status == PaperlessSignupResult.Declined || status == PaperlessSignupResult.NoResponse;
        if (status == PaperlessSignupResult.SignedUp) {
            statusText.setText(R.string.wp_billing_paperless_signedup);
        } else if (!eligible) {
            statusText.setText(R.string.wp_billing_paperless_noteligible);
        }
        primaryCheckBox.setEnabled(eligible);

        secondaryCheckBox.setVisibility(eligible && signupData.isEmailAllowed() ? View.VISIBLE : View.GONE);
        secondaryCheckBox.setText(getString(R.string.wp_billing_paperless_email, signupData.getPatientEmail()));
        findViewById(R.id.wp_paperless_tertiary_row).setVisibility(eligible && signupData.isPhoneAllowed() ? View.VISIBLE : View.GONE);
        TextView tertiaryLabel = findViewById(R.id.wp_paperless_tertiary_label);
        tertiaryLabel.setText(getString(R.string.wp_billing_paperless_phone, signupData.getPatientPhone()));

        onSignupButtonStateChange(eligible && validate(false));
    }

    /**
     * @param showErrors Whether to tell the user what is missing.
     * @return True when the agreement is checked and, where a notice is required, one is chosen.
     */
    boolean validate(boolean showErrors) {
        if (signupData == null) {
            return false;
        }
        int error = 0;
        if (!primaryCheckBox.isChecked()) {
            error = R.string.wp_billing_paperless_agree_required;
        } else if (signupData.isTicklerSignupRequired()
                && !(secondaryCheckBox.isChecked() && signupData.isEmailAllowed())
                && !(tertiaryCheckBox.isChecked() && signupData.isPhoneAllowed())) {
            error = R.string.wp_billing_paperless_notification_required;
        }
        if (error != 0 && showErrors) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
        return error == 0;
    }

    void onSignupButtonStateChange(boolean enabled) {
        signupButton.setEnabled(enabled);
    }

    void signUp() {
        onSignupButtonStateChange(false);
        String body = "<PaperlessBillingSignupRequest>"
                + ResponseParser.element("EmailNotification", String.valueOf(secondaryCheckBox.isChecked() && signupData.isEmailAllowed()))
                + ResponseParser.element("PhoneNotification", String.valueOf(tertiaryCheckBox.isChecked() && signupData.isPhoneAllowed()))
                + "</PaperlessBillingSignupRequest>";
        ServiceRequest<String> request = new ServiceRequest<>(this, new SignupCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("billing/paperlessbillingsignup", body);
    }

    private static final class SettingsCallback implements ResultCallback2<String> {
        final PaperlessSignupActivity activity;

        SettingsCallback(PaperlessSignupActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String xml) {
            PaperlessBillingSignupSettings settings = ResponseParser.parse(xml, "GetPaperlessBillingSettingsResponse",
                    PaperlessBillingSignupSettings.class);
            if (settings == null || settings.getPaperlessStatus() == null) {
                onError(null);
                return;
            }
            activity.signupData = settings;
            activity.displayData();
        }

        @Override
        public void onError(ErrorResult error) {
            activity.showErrorResult(error, true);
        }
    }

    private static final class SignupCallback implements ResultCallback2<String> {
        final PaperlessSignupActivity activity;

        SignupCallback(PaperlessSignupActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String xml) {
            PaperlessBillingSignupSettings settings = ResponseParser.parse(xml, "PaperlessBillingSignupResponse",
                    PaperlessBillingSignupSettings.class);
            if (settings == null || settings.getPaperlessStatus() != PaperlessSignupResult.SignedUp) {
                onError(null);
                return;
            }
            activity.signupData.setPaperlessStatus(PaperlessSignupResult.SignedUp);
            Toast.makeText(activity, R.string.wp_billing_paperless_signedup, Toast.LENGTH_LONG).show();
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        public void onError(ErrorResult error) {
            Toast.makeText(activity, R.string.wp_billing_paperless_error, Toast.LENGTH_LONG).show();
            activity.displayData();
        }
    }
}
