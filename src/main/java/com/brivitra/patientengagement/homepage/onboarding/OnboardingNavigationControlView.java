package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * The back, next and welcome-video buttons of an onboarding page; each sends its press to the page.
 */
public class OnboardingNavigationControlView extends LinearLayout {

    private Button mBackButton;
    private Button mNextButton;
    private Button mVideoButton;

    public OnboardingNavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackButton = findViewById(R.id.wp_onboarding_back);
        mNextButton = findViewById(R.id.wp_onboarding_next);
        mVideoButton = findViewById(R.id.wp_onboarding_video);
    }

    /**
     * The next button takes the organisation's button colour when it has a theme.
     */
    public void setUp(UserContext userContext, final OnboardingPage page) {
        mBackButton.setOnClickListener(v -> page.onBackClicked());
        mNextButton.setOnClickListener(v -> page.onNextPressed());
        mVideoButton.setOnClickListener(v -> page.playWelcomeVideo());
        if (userContext != null && userContext.getOrganization() != null && userContext.getOrganization().getTheme() != null) {
            IPETheme theme = userContext.getOrganization().getTheme();
            mNextButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    /**
     * The first page has nowhere to go back to.
     */
    public void configureForFirstPage() {
        mBackButton.setVisibility(INVISIBLE);
    }

    /**
     * On the last page Next finishes onboarding.
     */
    public void configureForLastPage() {
        mNextButton.setText(R.string.wp_home_onboarding_done);
    }

    public void showVideoButton() {
        mVideoButton.setVisibility(VISIBLE);
    }
}
