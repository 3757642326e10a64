package com.brivitra.patientengagement.mychartnow.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activity.WelcomeFragment;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

/**
 * MyChart Now Welcome Activity that displays greeting and onboarding information.
 */
public class MyChartNowWelcomePopupActivity extends FragmentActivity implements WelcomeFragment.Listener {

    /**
     * Extra keys are private to this activity, so only createIntent can build an Intent whose
     * extras the getters below can read.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_NOW_INFO";
    /**
     * Result codes let the caller tell an explicit dismissal (ACK) from a back press (SKIPPED).
     */
    private static final int RESULT_CODE_WELCOME_ACK = 1;
    private static final int RESULT_CODE_WELCOME_SKIPPED = 2;

    /**
     * Creates the Intent needed to launch the MyChartNow Welcome Screen.
     * @param context The Context being used to launch the welcome screen
     * @param patientContext The patient context for the current session
     * @param nowInfo The welcome information to display
     * @return An intent to launch the welcome screen
     */
    public static Intent createIntent(Context context, PatientContext patientContext,
                                      WelcomeInfo nowInfo) {
        Intent intent = new Intent(context, MyChartNowWelcomePopupActivity.class);
        intent.putExtra(KEY_PATIENT_CONTEXT, patientContext);
        intent.putExtra(KEY_NOW_INFO, nowInfo);
        return intent;
    }

    private WelcomeInfo getNowInfo() {
        if (getIntent() != null && getIntent().hasExtra(KEY_NOW_INFO)) {
            return getIntent().getParcelableExtra(KEY_NOW_INFO);
        }
        return null;
    }

    /**
     * Gets the PatientContext from the Intent
     *
     * @return The PatientContext saved in the Intent, null if it is not present.
     */
    private PatientContext getPatientContext() {
        if (getIntent() != null && getIntent().hasExtra(KEY_PATIENT_CONTEXT)) {
            return getIntent().getParcelableExtra(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Create and add the welcome fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Value 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView or the
        // window throws.
        requestWindowFeature(1);
        setContentView(R.layout.wp_mychart_now_welcome_activity);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }

        // Either argument may be null when the Intent lacks the extra, so WelcomeFragment has to
        // cope with missing data.
        Fragment nowWelcome = WelcomeFragment.newInstance(getPatientContext(), getNowInfo());

        transaction.add(R.id.welcome_fragment_holder, nowWelcome);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slide-out animation only applies when the activity is actually closing, not when it
        // is merely paused.
        if (isFinishing()) {
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported as skipped rather than acknowledged, so the caller may show the welcome
        // again.
        setResult(RESULT_CODE_WELCOME_SKIPPED);
        finish();
    }

    @Override
    public void onWelcomeDismissed() {
        setResult(RESULT_CODE_WELCOME_ACK);
        finish();
    }
}
