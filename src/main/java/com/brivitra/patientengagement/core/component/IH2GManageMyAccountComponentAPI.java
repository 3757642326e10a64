package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality for the user's linked organizations (refreshing their data).
 */
@Keep
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     * The screen from which a refresh of the linked organizations was asked for.
     */
    enum CommunityUpdateContext {
        MANAGEMYACCOUNT,
        APPOINTMENTS,
        TESTRESULT
    }

    boolean canAsynLoadingExternalData();

    void setFeatureIsCurrentlyCheckingStatus(String orgID);

    void launchCommunityLoadingStatusRequest(Context context);

    Intent getCommunityRefreshActivityIntent(PatientContext patientContext, Context context, @Nullable CommunityUpdateContext updateContext);
}
