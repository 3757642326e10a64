/*
 * Fetches the patient's current context (the active encounter and its features) through the
 * web-service factory and derives activity descriptors and titles from it. Each response is kept
 * for one minute in a cache keyed by patient context. getMyChartNowActivities and
 * getTitleForMyChartNowActivity both go through loadActivities. That method answers from the cache
 * or starts a request whose ContextCompleteListener stores the result before the caller's listener
 * runs. onPatientContextChanged empties the cache. The fragment getters depend on
 * hasAccessForMyChartNow, and deep links are handed to the deep-link component looked up through
 * the provider.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.activity.ClassicFragment;
import com.brivitra.patientengagement.mychartnow.activity.FullscreenFragment;
import com.brivitra.patientengagement.mychartnow.activity.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.activity.SwitcherFragment;
import com.brivitra.patientengagement.mychartnow.models.ActivityType;
import com.brivitra.patientengagement.mychartnow.models.ContextType;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;
import com.brivitra.patientengagement.mychartnow.models.ItemFeedTheme;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChartNowComponentAPI implements IMyChartNowComponentAPI
{
    //A cached response together with the time it was stored; expires after one minute
    private class CacheEntry
    {
        private WelcomeInfo response;
        /**
         * Milliseconds since the epoch, set once at construction and never refreshed, so reading
         * an entry does not extend its life.
         */
        private Long timestamp;
        CacheEntry(WelcomeInfo response)
        {
            this.response = response;
            this.timestamp = System.currentTimeMillis();
        }
        WelcomeInfo getResponse()
        {
            return response;
        }
        boolean isExpired()
        {
            Long now = System.currentTimeMillis();
            // The comparison is strictly greater: an entry stored at 1000 ms is still valid when
            // checked at 61000 (difference 60000) and is expired at 61001.
            return (now - timestamp) > 60000;
        }
    }
    /**
     * Read and written only through the getter and setter pair below; onPatientContextChanged
     * leaves it as it is.
     */
    private boolean hasShownForCurrPatient = false;
    /**
     * Keyed by PatientContext, so hits depend on that type's equals and hashCode. Entries leave
     * only when found expired, replaced, or cleared.
     */
    private HashMap<PatientContext, CacheEntry> cache = new HashMap<>();

    /**
     * Returns null for a null context, a miss, or an expired entry. An expired entry is evicted by
     * the lookup that finds it, so it is never returned.
     */
    private WelcomeInfo getCachedResponse(PatientContext context)
    {
        if(context == null)
            return null;
        CacheEntry cacheEntry = cache.get(context);
        if(cacheEntry == null)
            return null;
        if(cacheEntry.isExpired())
        {
            cache.remove(context);
            return null;
        }
        return cacheEntry.getResponse();
    }

    /**
     * Only "telehealth", compared ignoring case, maps to a redirect name. Any other mode,
     * including null, gives null, and the deep-link getter then returns null.
     */
    private static String mapModeToRedirect(String mode)
    {
        if("telehealth".equalsIgnoreCase(mode))
        {
            return "fdiredirect";
        }
        return null;
    }

    /**
     * Never returns null: a missing response, encounter, bedside context or feature list ends the
     * walk early, and at each of those points the list is still empty.
     */
    ArrayList<String> getActivityDescriptors(WelcomeInfo response, PatientContext context)
    {
        ArrayList<String> descriptors = new ArrayList<>();
        if(response == null)
            return descriptors;
        NowEncounter activeEncounter = response.getEncounter();
        if(activeEncounter == null)
            return descriptors;
        // The active encounter is given to the context provider before the bedside lookup below
        // asks for a context with that same encounter.
        ContextProvider.get().updateEncounters(context.getOrganization(), context.getUser(), context.getPatient(), Collections.singletonList(activeEncounter));
        BedsideContext bedsideContext = ContextProvider.get().getContext(context.getOrganization(), context.getUser(), context.getPatient(), activeEncounter);
        if(bedsideContext == null)
            return descriptors;
        ArrayList<EncounterFeature> features = activeEncounter.getFeatures();
        if(features == null)
            return descriptors;
        // Features keep their response order. A feature is dropped if it is null, has a null
        // activity, lacks security for this bedside context, or has no descriptor.
        for(EncounterFeature feature : features)
        {
            if(feature == null)
                continue;
            ActivityType activityType = feature.getActivity();
            if (activityType == null || !activityType.hasSecurityForEncounter(bedsideContext))
            {
                continue;
            }
            String descriptor = ActivityType.getFeatureActivityDescriptor(feature.getActivity());
            if (descriptor != null)
                descriptors.add(descriptor);
        }

        return descriptors;
    }
    /**
     * Replaces any entry for the context with a new one, so a fresh response restarts the
     * one-minute window. A null response is stored but reads back as a miss.
     */
    void cacheResponse(PatientContext context, WelcomeInfo response)
    {
        CacheEntry entry = cache.get(context);
        if(entry != null)
            cache.remove(context);
        cache.put(context, new CacheEntry(response));
    }

    /**
     * A cache hit calls onLoad at once and skips ContextCompleteListener, so hits never refresh
     * the timestamp. A miss builds the current-context request with the review flag set to true
     * and runs it, and onError receives failures directly.
     */
    public void loadActivities(PatientContext context, OnWebServiceCompleteListener<WelcomeInfo> onLoad, OnWebServiceErrorListener onError)
    {
        WelcomeInfo cachedResponse = getCachedResponse(context);
        if(cachedResponse != null)
        {
            onLoad.onWebServiceComplete(cachedResponse);
            return;
        }
        MyChartNowWebServices.getInstance().createCurrentContextService(context, true)
            .setCompleteListener(new ContextCompleteListener(this, context, onLoad))
            .setErrorListener(onError)
            .run();
    }

    @Override
    public void getMyChartNowActivities(PatientContext context, final IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded onActivitiesLoaded)
    {
        // A missing context, patient or user is reported as success with a null list rather than
        // through the error path, and no request is made.
        if(context == null || context.getPatient() == null || context.getUser() == null)
        {
            onActivitiesLoaded.myChartNowActivitiesLoaded(null);
            return;
        }
        loadActivities(
                context,
                new ActivitiesCompleteListener(this, onActivitiesLoaded, context),
                new ActivitiesErrorListener(this, context, onActivitiesLoaded));
    }

    @Override
    public List<String> getMyChartNowAvailableContexts()
    {
        // Holds every ContextType name in enum declaration order, except None.
        ArrayList<String> availableContexts = new ArrayList<>();
        for (ContextType val: ContextType.values())
        {
            if (val == ContextType.None)
            {
                continue;
            }
            String contextName = ContextType.getStringFromValue(val);
            availableContexts.add(contextName);
        }
        return availableContexts;
    }

    @Override
    public Fragment getMyChartNowClassicFragment(PatientContext context)
    {
        // Each fragment getter returns null unless access is allowed, so callers must handle a
        // null fragment.
        if(hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) return null;
        return ClassicFragment.newInstance(context);
    }

    @Override
    public Intent getMyChartNowDeepLinkIntent(Context context, IPEPerson patientPerson, Map<String, String> deepLinkParams)
    {
        if(patientPerson == null || context == null || deepLinkParams == null || !deepLinkParams.containsKey("mode"))
            return null;
        // The caller's map is copied so that removing "mode" leaves it unchanged. For
        // {mode=telehealth, a=1}, only {a=1} goes on to the URL builder.
        HashMap<String,String> params = new HashMap<>(deepLinkParams);
        String mode = params.get("mode");
        params.remove("mode");
        String redirect = mapModeToRedirect(mode);
        if(redirect == null)
        {
            //Only the modes defined in the mapping are handled
            return null;
        }
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // Null when the deep-link component is not registered with the provider.
        if(deepLinkComponentAPI == null)
            return null;
        String deepLinkUrl = deepLinkComponentAPI.constructEpicHttpDeepLinkUrl(redirect, params);
        if(deepLinkUrl == null)
            return null;
        return deepLinkComponentAPI.makeIntentForActivity(deepLinkUrl, patientPerson, context);
    }

    @Override
    public Fragment getMyChartNowFullscreenFragment(PatientContext context)
    {
        if(hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) return null;
        return FullscreenFragment.newInstance(context);
    }

    @Override
    public boolean getMyChartNowHasShownForCurrPatient()
    {
        return hasShownForCurrPatient;
    }

    @Override
    public int getMyChartNowIcon(String contextName)
    {
        ContextType contextType = ContextType.getValueFromString(contextName);
        // Unknown context names give 0 instead of an icon resource.
        if (contextType == null)
            return 0;
        return contextType.getIcon();
    }

    @Override
    public IMyChartNowComponentAPI.IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String name)
    {
        return new ItemFeedTheme(name);
    }

    @Override
    public CharSequence getMyChartNowOtherActivityListTitle(Context context, String contextName)
    {
        ContextType contextType = ContextType.getValueFromString(contextName);
        // Unknown context names give a null title.
        if (contextType == null)
            return null;
        return contextType.getOtherActivityListTitle(context);
    }

    @Override
    public IMyChartNowComponentAPI.IMyChartNowSwitcher getMyChartNowSwitcherFragment(EncounterContext context, String preferredActivityStr)
    {
        ActivityType preferredActivity = ActivityType.enumFromActivity(preferredActivityStr);
        return SwitcherFragment.newInstance(context, preferredActivity);
    }

    @Override
    public Fragment getMyChartNowWidgetFragment(PatientContext context)
    {
        if(hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) return null;
        return MyChartNowFragment.newInstance(context);
    }

    @Override
    public void getTitleForMyChartNowActivity(final Context context, PatientContext patientContext, String activityStr, final OnWebServiceCompleteListener<String> onComplete)
    {
        // With a null patient context or activity string, the method returns without ever calling
        // onComplete.
        if(patientContext == null || activityStr == null)
            return;
        // An encounter-level context is replaced by the patient-level context from the provider,
        // so the cache lookup and the request use the patient-level context.
        if (patientContext instanceof EncounterContext)
        {
            patientContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient());
        }
        ActivityType activity = ActivityType.enumFromActivity(activityStr);
        final OnWebServiceCompleteListener listener = onComplete;
        loadActivities(patientContext,
                new TitleCompleteListener(this, onComplete, activity, context, patientContext),
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        listener.onWebServiceComplete(null);
                    }
                });
    }

    @Override
    public ComponentAccessResult hasAccessForMyChartNow(PatientContext context)
    {
        // Checks run in order: a null context or patient gives NOT_AUTHENTICATED, and a blank
        // now-context id gives MISSING_SECURITY; nothing else is checked.
        if(context == null || context.getPatient() == null) return ComponentAccessResult.NOT_AUTHENTICATED;
        if(StringUtils.isNullOrWhiteSpace(context.getPatient().getNowContextId())) return ComponentAccessResult.MISSING_SECURITY;
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public synchronized void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String activity) {
        // Receivers must register with LocalBroadcastManager for this exact action string and read
        // the encounter and activity from the two extras keyed below; the broadcast stays within
        // the app process.
        Intent intent = new Intent("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED");
        intent.putExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER", encounterContext);
        intent.putExtra("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY", activity);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onPatientContextChanged() {
        // Drops every cached response, so the next load for any context makes a request.
        cache.clear();
    }

    @Override
    public void setMyChartNowHasShownForCurrPatient(boolean hasShownForCurrPatient)
    {
        this.hasShownForCurrPatient = hasShownForCurrPatient;
    }
}
