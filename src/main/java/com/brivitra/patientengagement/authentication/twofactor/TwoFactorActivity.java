package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.router.TwoFactorFragmentFactory;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Hosts the two-factor screens a login asks for, and tells the waiting login how they ended: the
 * broadcast that LoginHelper waits for, with whether the workflow completed or the user left it.
 */
public class TwoFactorActivity extends AppCompatActivity implements TwoFactorListener {
    private static final String EXTRA_USER_CONTEXT = "userContext";
    private static final String EXTRA_INFORMATION = "twoFactorInformation";
    private static final String EXTRA_ENROLLMENT = "isEnrollment";
    private static final String ACTION_TWO_FACTOR_COMPLETE = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE";

    private boolean mResultSent;

    public static Intent makeIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation,
                                    boolean isEnrollment) {
        return new Intent(context, TwoFactorActivity.class)
                .putExtra(EXTRA_USER_CONTEXT, userContext)
                .putExtra(EXTRA_INFORMATION, twoFactorInformation)
                .putExtra(EXTRA_ENROLLMENT, isEnrollment);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        TwoFactorInformation information = (TwoFactorInformation) getIntent().getSerializableExtra(EXTRA_INFORMATION);
        TwoFactorWorkflow workflow = getIntent().getBooleanExtra(EXTRA_ENROLLMENT, false)
                ? TwoFactorWorkflow.Enrollment : TwoFactorWorkflow.Login;
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TwoFactorFragmentFactory.createFragment(
                        getIntent().getParcelableExtra(EXTRA_USER_CONTEXT),
                        TwoFactorFragmentFactory.parseDeliveryMethods(information.getAllowedDestinations()),
                        information.getAllowTrustedDevices(),
                        workflow))
                .commit();
    }

    @Override
    public void onTwoFactorComplete() {
        sendResult(true, false);
        finish();
    }

    @Override
    public void onTwoFactorCanceled() {
        sendResult(false, true);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screens any other way (e.g. back) is leaving the workflow.
        if (isFinishing()) {
            sendResult(false, true);
        }
        super.onDestroy();
    }

    private void sendResult(boolean completed, boolean userCanceled) {
        if (mResultSent) return;
        mResultSent = true;

        sendBroadcast(new Intent(ACTION_TWO_FACTOR_COMPLETE)
                .setPackage(getPackageName())
                .putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", completed)
                .putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", userCanceled));
    }
}
