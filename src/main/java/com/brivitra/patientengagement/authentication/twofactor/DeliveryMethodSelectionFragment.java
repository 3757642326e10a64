package com.brivitra.patientengagement.authentication.twofactor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthWebServiceProvider;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.model.TwoFactorInfo;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor screen for a user with several destinations: it loads the user's destinations, lets
 * the user pick one and sends the code there.
 */
public class DeliveryMethodSelectionFragment extends Fragment {
    private static final String USER_CONTEXT_KEY = "userContext";
    private static final String DEVICE_TRUSTED_KEY = "isDeviceTrusted";
    private static final String WORKFLOW_KEY = "twoFactorWorkflow";

    private TextView messageTextView;
    private RadioGroup deliveryGroup;
    private Button sendButton;

    /**
     * Please use the factory method, {@link #newInstance(UserContext, boolean, TwoFactorWorkflow)}, instead.
     */
    public DeliveryMethodSelectionFragment() {
    }

    public static DeliveryMethodSelectionFragment newInstance(UserContext userContext, boolean isDeviceTrusted,
                                                              TwoFactorWorkflow twoFactorWorkflow) {
        DeliveryMethodSelectionFragment fragment = new DeliveryMethodSelectionFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT_KEY, userContext);
        bundle.putBoolean(DEVICE_TRUSTED_KEY, isDeviceTrusted);
        bundle.putSerializable(WORKFLOW_KEY, twoFactorWorkflow);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.wp_two_factor_delivery_fragment, container, false);

        messageTextView = parentView.findViewById(R.id.wp_two_factor_message);
        deliveryGroup = parentView.findViewById(R.id.wp_two_factor_delivery_group);
        sendButton = parentView.findViewById(R.id.wp_two_factor_primary_button);

        messageTextView.setText(R.string.wp_two_factor_select_delivery);
        sendButton.setText(R.string.wp_two_factor_send_code_button);
        sendButton.setEnabled(false);
        deliveryGroup.setOnCheckedChangeListener((group, checkedId) -> sendButton.setEnabled(checkedId != View.NO_ID));
        sendButton.setOnClickListener(v -> onSendSelected());

        loadDeliveryMethods();

        return parentView;
    }

    private void loadDeliveryMethods() {
        UserContext userContext = requireArguments().getParcelable(USER_CONTEXT_KEY);
        if (userContext == null) {
            messageTextView.setText(R.string.wp_two_factor_error_unknown);
            return;
        }

        AuthWebServiceProvider.getInstance()
                .createGetInfoService(userContext, true)
                .setCompleteListener(this::showDeliveryMethods)
                .setErrorListener(ex -> showDeliveryMethods(null))
                .run();
    }

    private void showDeliveryMethods(@Nullable TwoFactorInfo info) {
        if (!isAdded()) return;

        deliveryGroup.removeAllViews();
        if (info == null || info.getUserDeliveryMethods() == null || info.getUserDeliveryMethods().isEmpty()) {
            messageTextView.setText(R.string.wp_two_factor_error_unknown);
            return;
        }

        for (DeliveryMethod method : info.getUserDeliveryMethods()) {
            if (method == null) continue;

            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setText(method == DeliveryMethod.SMS
                    ? getString(R.string.wp_two_factor_delivery_sms, info.getPhone() == null ? "" : info.getPhone())
                    : getString(R.string.wp_two_factor_delivery_email, info.getEmail() == null ? "" : info.getEmail()));
            button.setTag(method);
            deliveryGroup.addView(button);
        }
    }

    private void onSendSelected() {
        View checked = deliveryGroup.findViewById(deliveryGroup.getCheckedRadioButtonId());
        if (checked == null || !(checked.getTag() instanceof DeliveryMethod)) return;

        Bundle arguments = requireArguments();
        VerificationCodeFragment.showNext(this, VerificationCodeFragment.newInstance(
                arguments.getParcelable(USER_CONTEXT_KEY),
                (DeliveryMethod) checked.getTag(),
                arguments.getBoolean(DEVICE_TRUSTED_KEY),
                (TwoFactorWorkflow) arguments.getSerializable(WORKFLOW_KEY)));
    }
}
