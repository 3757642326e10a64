package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthWebServiceProvider;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.SendCodeStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.enums.ValidateCodeStatus;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorListener;
import com.brivitra.patientengagement.authentication.model.DeviceInfo;
import com.brivitra.patientengagement.authentication.model.ValidateCodeResponse;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Sends a two-factor code to the chosen destination and checks the code the user types in. A
 * correct code ends the login workflows through the host; the opt-in, opt-out and enrollment
 * workflows go on to the confirmation screen.
 */
public class VerificationCodeFragment extends Fragment {
    private static final String USER_CONTEXT_KEY = "userContext";
    private static final String DELIVERY_METHOD_KEY = "deliveryMethod";
    private static final String DEVICE_TRUSTED_KEY = "isDeviceTrusted";
    private static final String WORKFLOW_KEY = "twoFactorWorkflow";

    Button submitButton;
    private EditText codeEditText;
    private CheckBox rememberDeviceCheckBox;
    private TextView errorTextView;
    private TwoFactorListener listener;

    /**
     * Please use the factory method, {@link #newInstance(UserContext, DeliveryMethod, boolean, TwoFactorWorkflow)}, instead.
     */
    public VerificationCodeFragment() {
    }

    public static VerificationCodeFragment newInstance(UserContext userContext, DeliveryMethod deliveryMethod,
                                                       boolean isDeviceTrusted, TwoFactorWorkflow twoFactorWorkflow) {
        VerificationCodeFragment fragment = new VerificationCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT_KEY, userContext);
        bundle.putSerializable(DELIVERY_METHOD_KEY, deliveryMethod);
        bundle.putBoolean(DEVICE_TRUSTED_KEY, isDeviceTrusted);
        bundle.putSerializable(WORKFLOW_KEY, twoFactorWorkflow);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    private UserContext getUserContext() {
        return getArguments() != null ? getArguments().getParcelable(USER_CONTEXT_KEY) : null;
    }

    @Nullable
    private DeliveryMethod getDeliveryMethod() {
        return getArguments() != null ? (DeliveryMethod) getArguments().getSerializable(DELIVERY_METHOD_KEY) : null;
    }

    @NonNull
    private TwoFactorWorkflow getWorkflow() {
        TwoFactorWorkflow workflow = getArguments() != null ? (TwoFactorWorkflow) getArguments().getSerializable(WORKFLOW_KEY) : null;
        return workflow != null ? workflow : TwoFactorWorkflow.Unknown;
    }

    /**
     * Organizations without the 2019 two-factor information service use the legacy endpoints.
     */
    private boolean useLegacyServices(@NonNull UserContext userContext) {
        return userContext.getOrganization() == null
                || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_INFO_FOR_LOGIN);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof TwoFactorListener) {
            listener = (TwoFactorListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first code goes out when the screen opens; a recreated screen doesn't send another.
        if (savedInstanceState == null) {
            sendCode(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.wp_two_factor_verification_code_fragment, container, false);

        TextView messageTextView = parentView.findViewById(R.id.wp_two_factor_message);
        codeEditText = parentView.findViewById(R.id.wp_two_factor_code_edittext);
        rememberDeviceCheckBox = parentView.findViewById(R.id.wp_two_factor_remember_device);
        errorTextView = parentView.findViewById(R.id.wp_two_factor_error_text);
        submitButton = parentView.findViewById(R.id.wp_two_factor_submit_button);
        Button resendButton = parentView.findViewById(R.id.wp_two_factor_resend_button);
        Button dismissButton = parentView.findViewById(R.id.wp_two_factor_dismiss_button);

        messageTextView.setText(getDeliveryMethod() == DeliveryMethod.SMS
                ? R.string.wp_two_factor_code_sent_sms : R.string.wp_two_factor_code_sent_email);

        // Remembering the device is offered only where the server allows trusted devices.
        boolean isDeviceTrusted = getArguments() != null && getArguments().getBoolean(DEVICE_TRUSTED_KEY);
        rememberDeviceCheckBox.setVisibility(isDeviceTrusted ? View.VISIBLE : View.GONE);

        submitButton.setEnabled(false);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton.setOnClickListener(new SubmitClickListener(this));
        dismissButton.setOnClickListener(new DismissClickListener(this));
        resendButton.setOnClickListener(v -> sendCode(true));

        return parentView;
    }

    /**
     * Asks the server to send a code to the chosen destination.
     */
    private void sendCode(boolean isResend) {
        UserContext userContext = getUserContext();
        DeliveryMethod deliveryMethod = getDeliveryMethod();
        if (userContext == null || userContext.getUser() == null || deliveryMethod == null) return;

        String appId = userContext.getUser().getAppID();
        if (useLegacyServices(userContext)) {
            AuthWebServiceProvider.getInstance()
                    .createSendCodeLegacyService(userContext, deliveryMethod.getValue(), appId,
                            userContext.getUser().getDeviceID(), isResend)
                    .setCompleteListener(response -> onCodeSent(response != null ? response.getSendCodeStatus() : null))
                    .setErrorListener(ex -> onCodeSent(null))
                    .run();
        } else {
            AuthWebServiceProvider.getInstance()
                    .createSendCodeService(userContext, deliveryMethod.getValue(), appId, isResend)
                    .setCompleteListener(response -> onCodeSent(response != null ? response.getSendCodeStatus() : null))
                    .setErrorListener(ex -> onCodeSent(null))
                    .run();
        }
    }

    private void onCodeSent(@Nullable SendCodeStatus status) {
        if (status != SendCodeStatus.Success) {
            showError(R.string.wp_two_factor_error_send_code);
        }
    }

    /**
     * Checks the typed code with the server.
     */
    void submit() {
        UserContext userContext = getUserContext();
        if (userContext == null || userContext.getUser() == null) {
            showError(R.string.wp_two_factor_error_unknown);
            return;
        }

        String code = codeEditText.getText().toString().trim();
        boolean rememberDevice = rememberDeviceCheckBox.getVisibility() == View.VISIBLE && rememberDeviceCheckBox.isChecked();
        DeviceInfo deviceInfo = new DeviceInfo(userContext.getUser());

        IWebService<ValidateCodeResponse> webService = useLegacyServices(userContext)
                ? AuthWebServiceProvider.getInstance().createValidateCodeLegacyService(userContext, code, rememberDevice, deviceInfo)
                : AuthWebServiceProvider.getInstance().createValidateCodeService(userContext, code, rememberDevice, deviceInfo,
                        getWorkflow() == TwoFactorWorkflow.PasswordReset);
        webService.setCompleteListener(response -> onCodeValidated(response != null ? response.getValidateCodeStatus() : null))
                .setErrorListener(ex -> onCodeValidated(null))
                .run();
    }

    private void onCodeValidated(@Nullable ValidateCodeStatus status) {
        if (!isAdded()) return;

        if (status != ValidateCodeStatus.Success) {
            codeEditText.setText("");
            showError(status == ValidateCodeStatus.ExpiredCode ? R.string.wp_two_factor_error_expired_code
                    : status == ValidateCodeStatus.TooManyAttempts ? R.string.wp_two_factor_error_too_many_attempts
                    : R.string.wp_two_factor_error_invalid_code);
            return;
        }

        TwoFactorWorkflow workflow = getWorkflow();
        if (workflow == TwoFactorWorkflow.OptIn || workflow == TwoFactorWorkflow.OptOut || workflow == TwoFactorWorkflow.Enrollment) {
            showNext(this, TwoFactorConfirmationFragment.newInstance(getUserContext(), workflow));
        } else if (listener != null) {
            listener.onTwoFactorComplete();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showError(int messageResource) {
        if (!isAdded()) return;

        errorTextView.setText(messageResource);
        errorTextView.setVisibility(View.VISIBLE);
        submitButton.setEnabled(codeEditText.getText().toString().trim().length() > 0);
        // Screen readers announce the error once it is laid out.
        errorTextView.post(new AccessibilityEventRunnable(this, errorTextView));
    }

    /**
     * Puts the next screen of the workflow in place of the given one; back returns to it.
     */
    static void showNext(@NonNull Fragment from, @NonNull Fragment next) {
        if (!from.isAdded()) return;

        from.getParentFragmentManager().beginTransaction()
                .replace(from.getId(), next)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Leaves the workflow without a code.
     */
    void onDismissClicked() {
        if (listener != null) {
            listener.onTwoFactorCanceled();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
