package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.Map;

/**
 * Interface defining the MyChart Now (care during the current visit) component functionality.
 */
@Keep
public interface IMyChartNowComponentAPI extends IComponentAPI {

    /**
     * Which view of test results and similar lists the switcher selects.
     */
    enum MyChartNowSwitcherContext {
        Patient,
        Encounter
    }

    /**
     * Receives the MyChart Now activities available for a patient.
     */
    interface OnMyChartNowActivitiesLoaded {

        void myChartNowActivitiesLoaded(List<String> activities);

        void myChartNowActivitiesError(int errorCode);
    }

    /**
     * Told when the user switches between the patient and the encounter view.
     */
    interface OnMyChartNowContextSwitchListener {

        void onSwitchContext(MyChartNowSwitcherContext context);
    }

    /**
     * The patient/encounter switcher shown above encounter-aware lists.
     */
    interface IMyChartNowSwitcher {

        Fragment getFragment();

        MyChartNowSwitcherContext getCurrentContext();
    }

    /**
     * Colours and icon of a MyChart Now activity in the home feed.
     */
    interface IMyChartNowItemFeedTheme {
    }

    ComponentAccessResult hasAccessForMyChartNow(PatientContext context);

    void getMyChartNowActivities(PatientContext context, OnMyChartNowActivitiesLoaded onActivitiesLoaded);

    List<String> getMyChartNowAvailableContexts();

    Fragment getMyChartNowWidgetFragment(PatientContext context);

    Fragment getMyChartNowClassicFragment(PatientContext context);

    Fragment getMyChartNowFullscreenFragment(PatientContext context);

    IMyChartNowSwitcher getMyChartNowSwitcherFragment(EncounterContext context, String preferredActivityStr);

    Intent getMyChartNowDeepLinkIntent(Context context, IPEPerson patientPerson, Map<String, String> deepLinkParams);

    boolean getMyChartNowHasShownForCurrPatient();

    void setMyChartNowHasShownForCurrPatient(boolean hasShownForCurrPatient);

    int getMyChartNowIcon(String contextName);

    IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String name);

    CharSequence getMyChartNowOtherActivityListTitle(Context context, String contextName);

    void getTitleForMyChartNowActivity(Context context, PatientContext patientContext, String activityStr,
                                       OnWebServiceCompleteListener<String> onComplete);

    void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String activity);

    void onPatientContextChanged();
}
