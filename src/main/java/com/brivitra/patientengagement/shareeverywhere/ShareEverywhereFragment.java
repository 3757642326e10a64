package com.brivitra.patientengagement.shareeverywhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * Share everywhere: asks for the name of the person to share the patient's record with, requests
 * a share token for them from the server and shows it until it is dismissed or expires.
 */
public class ShareEverywhereFragment extends Fragment implements ShareEverywhereAlertFragment.RequestTokenListener,
        ShareTokenFragment.ShareTokenListener {

    private static final String ARG_PATIENT_CONTEXT = "ShareEverywhereFragment#ARG_PATIENT_CONTEXT";
    private static final String TAG_ALERT = "ShareEverywhereFragment#ALERT";
    private static final String TAG_TOKEN = "ShareEverywhereFragment#TOKEN";

    private PatientContext patientContext;
    private final ShareTokenService shareTokenService = new ShareTokenWebService();
    private int containerId;

    public static ShareEverywhereFragment newInstance(PatientContext patientContext) {
        ShareEverywhereFragment fragment = new ShareEverywhereFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable(ARG_PATIENT_CONTEXT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout tokenContainer = new FrameLayout(inflater.getContext());
        containerId = View.generateViewId();
        tokenContainer.setId(containerId);
        return tokenContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            showAlert();
        }
    }

    private void showAlert() {
        ShareEverywhereAlertFragment alert = ShareEverywhereAlertFragment.newInstance();
        alert.setListener(this);
        alert.show(getChildFragmentManager(), TAG_ALERT);
    }

    @Override
    public void onConfirmTokenRequest(String accessorName) {
        shareTokenService.requestShareToken(patientContext, accessorName)
                .setCompleteListener(new ShareTokenCompleteListener(this, accessorName))
                .setErrorListener(e -> {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.wp_share_everywhere_token_error, Toast.LENGTH_LONG).show();
                    }
                })
                .run();
    }

    @Override
    public void onCancelTokenRequest() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    void onObtainedShareToken(String shareToken, Date expiration, String accessorName) {
        if (!isAdded()) {
            return;
        }
        ShareTokenFragment tokenFragment = ShareTokenFragment.newInstance(shareToken, expiration, accessorName, patientContext);
        tokenFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(containerId, tokenFragment, TAG_TOKEN).commit();
    }

    /**
     * The token card fades out before it is removed.
     */
    private void removeTokenFragment() {
        Fragment tokenFragment = getChildFragmentManager().findFragmentByTag(TAG_TOKEN);
        if (tokenFragment == null || tokenFragment.getView() == null) {
            return;
        }
        Animation fadeOut = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out);
        fadeOut.setAnimationListener(new FragmentRemovalAnimationListener(this, getChildFragmentManager(), tokenFragment));
        tokenFragment.getView().startAnimation(fadeOut);
    }

    @Override
    public void onShareTokenDismissed(String shareToken) {
        removeTokenFragment();
    }

    @Override
    public void onShareTokenExpired(String shareToken) {
        removeTokenFragment();
    }
}
