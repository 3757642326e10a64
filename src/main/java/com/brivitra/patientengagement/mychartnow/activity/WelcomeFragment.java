package com.brivitra.patientengagement.mychartnow.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

/**
 * The welcome message of a MyChart Now visit: a greeting, the organization's onboarding message and
 * a button that dismisses it for good.
 */
public class WelcomeFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.WelcomeFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.WelcomeFragment.KEY_NOW_INFO";

    /**
     * Told when the user dismisses the welcome message.
     */
    public interface Listener {
        void onWelcomeDismissed();
    }

    /**
     * Opens the welcome message over the given fragment, which receives the result under the
     * request code.
     */
    public static void show(Fragment fragment, PatientContext patientContext, WelcomeInfo nowInfo, int requestCode) {
        if (fragment.getContext() == null) {
            return;
        }
        fragment.startActivityForResult(MyChartNowWelcomePopupActivity.createIntent(fragment.getContext(), patientContext, nowInfo), requestCode);
    }

    public static Fragment newInstance(PatientContext patientContext, WelcomeInfo nowInfo) {
        Fragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_welcome_fragment, container, false);
        PatientContext patientContext = getArguments() != null ? getArguments().getParcelable(KEY_PATIENT_CONTEXT) : null;
        WelcomeInfo nowInfo = getArguments() != null ? getArguments().getParcelable(KEY_NOW_INFO) : null;
        NowEncounter encounter = nowInfo != null ? nowInfo.getEncounter() : null;
        if (encounter != null) {
            if (encounter.getIconResId() != 0) {
                ((ImageView) view.findViewById(R.id.wp_now_welcome_icon)).setImageResource(encounter.getIconResId());
            }
            ((TextView) view.findViewById(R.id.wp_now_welcome_header)).setText(encounter.getWelcomeHeader(getContext(), patientContext));
            ((TextView) view.findViewById(R.id.wp_now_welcome_greeting)).setText(encounter.getWelcomeGreeting(getContext(), patientContext));
        }
        TextView message = view.findViewById(R.id.wp_now_welcome_message);
        String onboardingMessage = nowInfo != null ? nowInfo.getOnboardingMessage() : null;
        message.setText(onboardingMessage);
        message.setVisibility(onboardingMessage == null || onboardingMessage.trim().isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.wp_now_welcome_dismiss).setOnClickListener(v -> {
            if (getActivity() instanceof Listener) {
                ((Listener) getActivity()).onWelcomeDismissed();
            }
        });
        return view;
    }
}
