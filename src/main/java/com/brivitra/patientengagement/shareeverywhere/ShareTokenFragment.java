/*
 * Fragment that shows an issued Share Everywhere token, instructions naming the accessor, and a
 * live countdown to expiry. newInstance stores the token, expiry, accessor name and patient
 * context in arguments, which onCreate copies into fields. onCreateView fills the layout from
 * those fields. onResume starts a TokenCountDownTimer that calls back into updateExpirationText
 * every second and reports expiry to the listener, and onPause cancels it. Both dismissal and
 * expiry only notify ShareTokenListener, so removing this fragment is left to whoever listens.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Displays a Share Everywhere token to the user and a countdown until its expiration
 */
public class ShareTokenFragment extends Fragment {
    /**
     * Argument keys for newInstance and onCreate; each value is written and read under the same
     * constant.
     */
    private static final String ARG_SHARE_TOKEN = ".shareeverywhere." +
            "ShareEverywhereTokenFragment#ARG_SHARE_TOKEN";
    private static final String ARG_EXPIRATION = ".shareeverywhere." +
            "ShareEverywhereTokenFragment#ARG_EXPIRATION";
    private static final String ARG_ACCESSOR_NAME = ".shareeverywhere." +
            "ShareEverywhereTokenFragment#ARG_ACCESSOR_NAME";
    private static final String ARG_PATIENT_CONTEXT = ".shareeverywhere." +
            "ShareEverywhereTokenFragment#ARG_PATIENT_CONTEXT";

    public interface ShareTokenListener {
        /**
         * Called when a Share Token has been dismissed by the user.
         * @param shareToken the dismissed token
         */
        void onShareTokenDismissed(String shareToken);

        /**
         * Called when a Share Token expires
         * @param shareToken the expired token
         */
        void onShareTokenExpired(String shareToken);
    }

    /**
     * Create a new instance of ShareTokenFragment
     * @param shareToken The token to display to the user
     * @param expiration The expiration date for the token
     * @param accessorName The name of the proxy who can use {@code shareToken}
     * @param patientContext The patient context of the patient whose information can be accessed
     *                       using this share token.
     * @return A new instance of ShareTokenFragment
     */
    public static ShareTokenFragment newInstance(String shareToken, Date expiration,
                                                 String accessorName, PatientContext patientContext) {
        // Date is stored as Serializable and the patient context as Parcelable, so both survive
        // fragment re-creation with the arguments.
        ShareTokenFragment fragment = new ShareTokenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHARE_TOKEN, shareToken);
        args.putSerializable(ARG_EXPIRATION, expiration);
        args.putString(ARG_ACCESSOR_NAME, accessorName);
        args.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Non-null only between startCountdown and stopCountdown.
     */
    private CountDownTimer expirationTimer;
    String shareToken;
    private Date expiration;
    private String accessorName;
    private PatientContext patientContext;
    /**
     * Package-visible, like shareToken, so TokenCountDownTimer can report expiry with the token
     * text.
     */
    ShareTokenListener listener;

    /**
     * Formats the remaining time as total minutes and zero-padded seconds. Example: 125000 ms
     * gives 2 minutes and 125 % 60 = 5 seconds, so "2:05". Hours are not split out, so 3700000 ms
     * gives "61:40". Locale.US fixes the digit format. It needs a live view, so it is only called
     * while the fragment is resumed.
     */
    void updateExpirationText(long timeLeftInMillis) {
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeLeftInMillis);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeLeftInMillis) %
                TimeUnit.MINUTES.toSeconds(1));
        String formattedTime = String.format(Locale.US, "%d:%02d", minutes, seconds);
        String expirationText = getContext().getString(R.string.wp_share_everywhere_token_expiration, formattedTime);
        TextView expirationTextView = getView().findViewById(R.id.wp_share_everywhere_share_token_expiration);
        expirationTextView.setText(expirationText);
    }

    /**
     * Builds the instructions with the accessor name and a fixed literal, then makes that literal
     * bold and colored with the token card color.
     */
    private SpannableStringBuilder buildInstructionsText() {
        String instructionsText = "";
        if (getContext() != null) {
            instructionsText =
                    StringUtils.getBidiStringFromResources(getContext(),
                            R.string.wp_share_everywhere_active_token_instructions,
                            accessorName, "www.portal.example");
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(instructionsText);
        // The span range is located by searching the formatted text for the same literal passed as
        // the format argument, covering [start, start + length).
        int urlStartIndex = instructionsText.indexOf("www.portal.example");
        int urlEndIndex = urlStartIndex + "www.portal.example".length();
        int color = getContext().getResources().getColor(R.color.wp_share_everywhere_token_card_color);
        spannableString.setSpan(new ForegroundColorSpan(color),
                urlStartIndex, urlEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                urlStartIndex, urlEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The duration is recomputed from the wall clock on every resume. Example: expiry 90 s from
     * now shows "1:30" at once, then ticks each second. Time spent paused is therefore not counted
     * as remaining.
     */
    private void startCountdown() {
        Date now = new Date();
        long timerDuration = expiration.getTime() - now.getTime();
        updateExpirationText(timerDuration);
        long timerInterval = TimeUnit.SECONDS.toMillis(1);
        expirationTimer = new TokenCountDownTimer(this, timerDuration, timerInterval);
        expirationTimer.start();
    }

    /**
     * Clearing the field makes repeated calls harmless and lets startCountdown build a fresh
     * timer.
     */
    private void stopCountdown() {
        if (expirationTimer != null) {
            expirationTimer.cancel();
            expirationTimer = null;
        }
    }

    /**
     * Dismiss ShareTokenFragment by notifying ShareTokenListener
     */
    public void dismiss() {
        if (listener != null) {
            listener.onShareTokenDismissed(shareToken);
        }
    }

    /**
     * Set the listener that will be notified when a token expires or is dismissed.
     * @param listener The listener to notify of token events.
     */
    public void setListener(ShareTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Each field is filled from arguments only when still null, so values already on the
        // instance are not overwritten.
        if (shareToken == null) {
            shareToken = arguments.getString(ARG_SHARE_TOKEN);
        }
        if (expiration == null) {
            expiration = (Date) arguments.getSerializable(ARG_EXPIRATION);
        }
        if (accessorName == null) {
            accessorName = arguments.getString(ARG_ACCESSOR_NAME);
        }
        if (patientContext == null) {
            patientContext = arguments.getParcelable(ARG_PATIENT_CONTEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View shareTokenView = inflater.inflate(R.layout.wp_sew2_token_fragment, container, false);

        // The background uses the patient's own organization theme, while the dismiss control
        // below uses the current organization's tint.
        if (patientContext.getOrganization() != null) {
            int backgroundColor = patientContext.getOrganization()
                    .getTheme().getBrandedColor(getContext(),
                            IPETheme.BrandedColor.BACKGROUND_COLOR);
            shareTokenView.setBackgroundColor(backgroundColor);
        }

        TextView instructionsTextView = shareTokenView.findViewById(R.id.wp_share_everywhere_token_instructions);
        instructionsTextView.setText(buildInstructionsText());
        TextView tokenTextView = shareTokenView.findViewById(R.id.wp_share_everywhere_share_token);
        tokenTextView.setText(shareToken);

        ImageView dismissIcon = shareTokenView.findViewById(R.id.wp_share_everywhere_dismiss_token_button_icon);
        TextView dismissText = shareTokenView.findViewById(R.id.wp_share_everywhere_dismiss_token_button_title);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            UiUtil.colorifyDrawable(dismissIcon.getDrawable(), tintColor);
            dismissText.setTextColor(tintColor);
        }

        LinearLayout dismissTokenButton = shareTokenView.findViewById(R.id.wp_share_everywhere_dismiss_token_button);
        // The listener holds this fragment, so a click calls dismiss on it.
        dismissTokenButton.setOnClickListener(new DismissClickListener(this));
        return shareTokenView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops ticks from reaching updateExpirationText while the fragment is
        // paused.
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        final TextView titleTextView = getView().findViewById(R.id.wp_share_everywhere_token_title);
        // Posting delays the focus event until the queued message runs, after this start pass.
        titleTextView.post(new AccessibilityEventRunnable(this, titleTextView));
    }
}
