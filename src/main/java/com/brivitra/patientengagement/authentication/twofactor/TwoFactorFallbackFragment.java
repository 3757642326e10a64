package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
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
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorListener;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Shown when the user has no destination a code could be sent to: the workflow can't go on, and
 * the only way out is to leave it.
 */
public class TwoFactorFallbackFragment extends Fragment {
    private TwoFactorListener listener;

    /**
     * Please use the factory method, {@link #newInstance(UserContext, TwoFactorWorkflow)}, instead.
     */
    public TwoFactorFallbackFragment() {
    }

    public static TwoFactorFallbackFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorFallbackFragment fragment = new TwoFactorFallbackFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("userContext", userContext);
        bundle.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof TwoFactorListener) {
            listener = (TwoFactorListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.wp_two_factor_delivery_fragment, container, false);

        TextView messageTextView = parentView.findViewById(R.id.wp_two_factor_message);
        RadioGroup deliveryGroup = parentView.findViewById(R.id.wp_two_factor_delivery_group);
        Button closeButton = parentView.findViewById(R.id.wp_two_factor_primary_button);

        messageTextView.setText(R.string.wp_two_factor_no_delivery_methods);
        deliveryGroup.setVisibility(View.GONE);
        closeButton.setText(R.string.wp_two_factor_close_button);
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTwoFactorCanceled();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        });

        return parentView;
    }
}
