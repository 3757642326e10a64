package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * An activity a MyChart Now encounter feature opens. The server names it by its descriptor
 * ("CareTeam", "TestResults", "ToDo", "CovidStatus", "Custom"); the same descriptor identifies the
 * feature when its badge is invalidated.
 */
public enum ActivityType {
    @SerializedName("CareTeam")
    CareTeam("CareTeam", "CARETEAM", true, R.string.wp_now_activity_careteam, R.drawable.wp_now_icon_careteam),
    @SerializedName("TestResults")
    TestResults("TestResults", "LABS", false, R.string.wp_now_activity_testresults, R.drawable.wp_now_icon_testresults),
    @SerializedName("ToDo")
    ToDo("ToDo", "TODO", false, R.string.wp_now_activity_todo, R.drawable.wp_now_icon_todo),
    @SerializedName("CovidStatus")
    CovidStatus("CovidStatus", "COVIDSTATUS", false, R.string.wp_now_activity_covidstatus, R.drawable.wp_now_icon_covidstatus),
    @SerializedName("Custom")
    Custom("Custom", null, false, R.string.wp_now_activity_custom, R.drawable.wp_now_icon_missing);

    private final String mDescriptor;
    private final String mSecurityPoint;
    private final boolean mWidget;
    private final @StringRes int mDefaultName;
    private final @DrawableRes int mIcon;

    ActivityType(String descriptor, String securityPoint, boolean widget, @StringRes int defaultName, @DrawableRes int icon) {
        mDescriptor = descriptor;
        mSecurityPoint = securityPoint;
        mWidget = widget;
        mDefaultName = defaultName;
        mIcon = icon;
    }

    /**
     * Matches a descriptor case-insensitively; null when none matches.
     */
    @Nullable
    public static ActivityType enumFromActivity(@Nullable String activity) {
        if (activity == null) {
            return null;
        }
        for (ActivityType type : values()) {
            if (type.mDescriptor.equalsIgnoreCase(activity.trim())) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    public static String getFeatureActivityDescriptor(@Nullable ActivityType type) {
        return type != null ? type.mDescriptor : null;
    }

    /**
     * Shown on the MyChart Now screen itself rather than as a button in the activity list.
     */
    public boolean isWidget() {
        return mWidget;
    }

    /**
     * Shown as a button in the header; no activity is placed there.
     */
    public boolean isButtonPlus() {
        return false;
    }

    /**
     * True when the encounter's patient has the security point this activity needs; a custom
     * activity needs none.
     */
    public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return false;
        }
        return mSecurityPoint == null || encounterContext.getPatient().hasSecurityPoint(mSecurityPoint);
    }

    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
        return Collections.emptyList();
    }

    public String getDefaultName(Context context, PatientContext patientContext) {
        return context.getString(mDefaultName);
    }

    public @DrawableRes int getIcon() {
        return mIcon;
    }

    public @DrawableRes int getClassicIcon() {
        return mIcon;
    }

    /**
     * The component fragment that opens this activity for the encounter, or null when its
     * component is not registered.
     */
    @Nullable
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String title) {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        switch (this) {
            case CareTeam: {
                ICareTeamComponentAPI api = provider.get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
                return api != null ? api.getTreatmentTeamFragment(encounterContext, title) : null;
            }
            case TestResults: {
                ITestResultsComponentAPI api = provider.get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
                return api != null ? api.getTestResultsFragment(encounterContext, null) : null;
            }
            case CovidStatus: {
                IInfectionControlComponentAPI api = provider.get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
                return api != null ? api.makeCovidStatusFragment(patientContext, title) : null;
            }
            default:
                return null;
        }
    }

    /**
     * Opens a custom activity through the deep-link manager: its launch URI names the activity in
     * "androidid" (or "webid"), and the organization is added to the query.
     */
    public void launchDeepLinkActivity(Context context, IPEPatient patient, String launchUri, @Nullable String organizationId) {
        IDeepLinkComponentAPI deepLink = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLink == null || StringUtils.isNullOrWhiteSpace(launchUri)) {
            return;
        }
        Uri uri = Uri.parse(launchUri);
        String activityName = uri.getQueryParameter("androidid");
        if (StringUtils.isNullOrWhiteSpace(activityName)) {
            activityName = uri.getQueryParameter("webid");
        }
        if (StringUtils.isNullOrWhiteSpace(activityName)) {
            return;
        }
        Uri.Builder query = new Uri.Builder();
        for (String key : uri.getQueryParameterNames()) {
            if (!"androidid".equals(key) && !"webid".equals(key)) {
                query.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        if (!StringUtils.isNullOrWhiteSpace(organizationId)) {
            query.appendQueryParameter("orgId", organizationId);
        }
        deepLink.launchActivity(context, patient, activityName, query.build().getEncodedQuery());
    }
}
