package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.homepage.R;

/**
 * The title and description of an onboarding page.
 */
public class OnboardingTextContentView extends LinearLayout {

    private TextView mTitleView;
    private TextView mDescriptionView;

    public OnboardingTextContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = findViewById(R.id.wp_onboarding_title);
        mDescriptionView = findViewById(R.id.wp_onboarding_description);
    }

    public void setContent(String title, String description) {
        mTitleView.setText(title);
        mDescriptionView.setText(description);
    }

    /**
     * The title takes the organisation's header colour.
     */
    public void applyTheme(IPETheme theme) {
        mTitleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }
}
