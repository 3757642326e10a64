package com.brivitra.patientengagement.authentication.twofactor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor screen for a user with exactly one destination: it names where the code will go and
 * sends it when the user continues.
 */
public class SingleDeliveryFragment extends Fragment {
    private static final String USER_CONTEXT_KEY = "userContext";
    private static final String DELIVERY_METHOD_KEY = "deliveryMethod";
    private static final String DEVICE_TRUSTED_KEY = "isDeviceTrusted";
    private static final String WORKFLOW_KEY = "twoFactorWorkflow";

    /**
     * Please use the factory method, {@link #newInstance(UserContext, DeliveryMethod, boolean, TwoFactorWorkflow)}, instead.
     */
    public SingleDeliveryFragment() {
    }

    public static SingleDeliveryFragment newInstance(UserContext userContext, DeliveryMethod deliveryMethod,
                                                     boolean isDeviceTrusted, TwoFactorWorkflow twoFactorWorkflow) {
        SingleDeliveryFragment fragment = new SingleDeliveryFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT_KEY, userContext);
        bundle.putSerializable(DELIVERY_METHOD_KEY, deliveryMethod);
        bundle.putBoolean(DEVICE_TRUSTED_KEY, isDeviceTrusted);
        bundle.putSerializable(WORKFLOW_KEY, twoFactorWorkflow);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.wp_two_factor_delivery_fragment, container, false);

        final Bundle arguments = requireArguments();
        final DeliveryMethod deliveryMethod = (DeliveryMethod) arguments.getSerializable(DELIVERY_METHOD_KEY);

        TextView messageTextView = parentView.findViewById(R.id.wp_two_factor_message);
        RadioGroup deliveryGroup = parentView.findViewById(R.id.wp_two_factor_delivery_group);
        Button sendButton = parentView.findViewById(R.id.wp_two_factor_primary_button);

        messageTextView.setText(deliveryMethod == DeliveryMethod.SMS
                ? R.string.wp_two_factor_single_delivery_sms : R.string.wp_two_factor_single_delivery_email);
        deliveryGroup.setVisibility(View.GONE);
        sendButton.setText(R.string.wp_two_factor_send_code_button);
        sendButton.setOnClickListener(v -> VerificationCodeFragment.showNext(this, VerificationCodeFragment.newInstance(
                arguments.getParcelable(USER_CONTEXT_KEY),
                deliveryMethod,
                arguments.getBoolean(DEVICE_TRUSTED_KEY),
                (TwoFactorWorkflow) arguments.getSerializable(WORKFLOW_KEY))));

        return parentView;
    }
}
