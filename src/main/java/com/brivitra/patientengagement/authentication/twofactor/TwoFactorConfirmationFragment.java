/*
 * Shows the final screen of a two-factor workflow, choosing its texts, image and background from
 * the workflow and user context stored in the fragment arguments. Use newInstance so those
 * arguments exist; getWorkflow and getUserContext read them back, falling back to Unknown and
 * null. On first creation the fragment sends the opt-in status update to the server, and for
 * post-login workflows it marks the host activity's result as OK. Views are bound in onCreateView,
 * and onStart schedules focus on the subtitle and a delayed runnable on the image.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.AuthWebServiceProvider;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorListener;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Confirmation screen shown at the end of the two-factor opt-in, opt-out or enrollment workflow.
 */
public class TwoFactorConfirmationFragment extends Fragment {
    /**
     * Package-private, like listener, so other classes in this package can reach it. It is
     * assigned in onCreateView.
     */
    ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView reminderTextView;
    private BottomButton finishButton;
    /**
     * componentHost and listener are set in onAttach only when the host implements the matching
     * interface, so otherwise they stay null.
     */
    private IComponentHost componentHost;
    TwoFactorListener listener;

    /**
     * Please use the factory method, {@link #newInstance(UserContext, TwoFactorWorkflow)}, instead.
     */
    public TwoFactorConfirmationFragment() {
    }

    /**
     * Returns Unknown when the arguments are missing, lack the key or hold null, so callers never
     * get null. Unknown matches none of the subtitle branches in updateTexts, so the layout's own
     * texts stay.
     */
    @NonNull
    final TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (twoFactorWorkflow != null) {
                return twoFactorWorkflow;
            }
        }

        return TwoFactorWorkflow.Unknown;
    }

    /**
     * Creates and returns a new instance of TwoFactorConfirmationFragment.
     * @param userContext The UserContext for the current user.
     * @param twoFactorWorkflow The active workflow (opt-in / opt-out / enrollment).
     * @return A TwoFactorConfirmationFragment.
     */
    public static TwoFactorConfirmationFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorConfirmationFragment fragment = new TwoFactorConfirmationFragment();

        Bundle bundle = new Bundle();
        // The context is stored as a Parcelable and the workflow as a Serializable, matching how
        // getUserContext and getWorkflow read them back.
        bundle.putParcelable("userContext", userContext);
        bundle.putSerializable("twoFactorWorkflow", twoFactorWorkflow);

        fragment.setArguments(bundle);

        return fragment;
    }

    private void applyTheme(View view) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();

            // Without a theme, the layout's own background is kept.
            if (theme == null) return;

            // Only post-login workflows get the branded background color.
            if (getWorkflow().isPostLoginWorkflow()) {
                view.setBackgroundColor(theme.getBrandedColor(getContext(),
                        IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    private void focusViewDelayed(View viewToFocus) {
        final View parentView = getView();
        // getView is null before onCreateView returns or after the view is destroyed; in that case
        // no focus is scheduled.
        if (parentView == null) return;

        // Because the runnable is posted on the parent view, it runs on the UI thread half a
        // second later.
        parentView.postDelayed(new FocusViewRunnable(this, viewToFocus), 500);
    }

    private void updateTexts() {
        // Enrollment writes the in-layout title. Every other workflow sets the host's component
        // title instead, and only when the host implements IComponentHost.
        if (getWorkflow() == TwoFactorWorkflow.Enrollment) {
            titleTextView.setText(R.string.wp_two_factor_enrollment_title);
        } else if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_opt_in_confirm_title));
        }

        if (getWorkflow() == TwoFactorWorkflow.OptIn) {
            subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        } else if (getWorkflow() == TwoFactorWorkflow.OptOut || getWorkflow() == TwoFactorWorkflow.Enrollment) {
            subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        }

        if (getWorkflow() == TwoFactorWorkflow.Enrollment) {
            finishButton.setText(getString(R.string.wp_two_factor_enrollment_continue_button));
        } else {
            finishButton.setText(getString(R.string.wp_two_factor_opt_in_finish_button));
        }
    }

    private void setupClickListener() {
        finishButton.setOnClickListener(new FinishClickListener(this));
    }

    private void runInitialAction() {
        // Without a user context, no update request is sent. getUserContext reads the arguments
        // again on each call.
        if (getUserContext() == null) return;
        UserContext userContext = getUserContext();

        // Builds the opt-in status update service for this user and starts it at once; this method
        // does not read the outcome.
        AuthWebServiceProvider.getInstance()
                .createUpdateOptInStatusService(userContext)
                .run();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }

        if (context instanceof TwoFactorListener) {
            listener = (TwoFactorListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is set at creation, before the finish button is tapped, so leaving this
        // screen in a post-login workflow reports OK unless something changes it later.
        if (getActivity() != null && this.getWorkflow().isPostLoginWorkflow()) {
            getActivity().setResult(Activity.RESULT_OK);
        }

        // A non-null saved state means the fragment is being recreated, for example after a
        // rotation, so the update request that was already sent is not repeated.
        if (savedInstanceState != null) return;

        runInitialAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.wp_two_factor_opt_in_confirmation_fragment, container, false);

        titleTextView = parentView.findViewById(R.id.wp_title_text_view);
        imageView = parentView.findViewById(R.id.wp_image_view);
        subtitleTextView = parentView.findViewById(R.id.wp_subtitle_text_view);
        reminderTextView = parentView.findViewById(R.id.wp_reminder_text_view);
        finishButton = parentView.findViewById(R.id.wp_finish_button);

        updateTexts();
        setupClickListener();
        applyTheme(parentView);

        // Post-login workflows hide the in-layout title; for those workflows, updateTexts sets the
        // host's title instead unless the workflow is Enrollment.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
        }

        if (getWorkflow() == TwoFactorWorkflow.Enrollment) {
            // For enrollment, the image height is set to 160 dp, converted to pixels for the
            // screen density, and the enrollment icon replaces the default image.
            imageView.getLayoutParams().height = (int) UiUtil.convertDPtoPX(getContext(), 160);
            imageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        }

        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        focusViewDelayed(subtitleTextView);
        // Posts ShowOptInRunnable on the image view to run after 300 ms. Both delayed tasks are
        // posted again on every onStart, such as each return from the background.
        imageView.postDelayed(new ShowOptInRunnable(this), 300);
    }
}
