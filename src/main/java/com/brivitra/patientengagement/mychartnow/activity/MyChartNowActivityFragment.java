/*
 * Shows a list of launchable activity buttons for one patient encounter, built from the patient
 * context, encounter context, feature list and header label that newInstance stores in the
 * arguments. updateVisibility rebuilds the buttons from those arguments, keeping only features the
 * encounter has security for and that are launchable, and hides the whole view when none remain. A
 * local broadcast receiver registered in onCreateView and unregistered in onDestroyView triggers
 * loadBadgeCount, whose web-service listener stores the new count and calls refresh. Tapping a
 * button goes through launchActivity, which either opens a deep link or hands a component fragment
 * to an IComponentHost.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.mychartnow.MyChartNowWebServices;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.ActivityType;
import com.brivitra.patientengagement.mychartnow.models.BadgeCount;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;

import java.util.ArrayList;

public class MyChartNowActivityFragment extends Fragment {
    private LinearLayout activityContainer;
    /**
     * One instance lives as long as the fragment, so the receiver that onCreateView registers is
     * the same object that onDestroyView unregisters.
     */
    private BroadcastReceiver badgeInvalidatedReceiver = new BadgeInvalidatedReceiver(MyChartNowActivityFragment.this);

    /**
     * All inputs go into the arguments bundle rather than fields, so they survive the fragment
     * being recreated; each getter below reads them back from these keys.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, ArrayList<EncounterFeature> activities, CharSequence activityHeaderLabel) {
        Fragment fragment = new MyChartNowActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable(".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT", patientContext);
        args.putParcelable(".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT", encounterContext);
        args.putParcelableArrayList(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES", activities);
        args.putCharSequence(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL", activityHeaderLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_mychart_now_activity_fragment, container, false);
        CharSequence activityHeaderLabel = getHeaderLabel();
        TextView header = fragmentView.findViewById(R.id.wp_mychart_now_activities_header);
        if (activityHeaderLabel != null && !StringUtils.isNullOrWhiteSpace(activityHeaderLabel)) {
            if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
                header.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            // Left-to-right layouts get the plain string; right-to-left keeps the original label
            CharSequence localizedActivityHeaderLabel;
            // toString drops any styling spans the label carried; when the context or resources
            // are unavailable the original label is kept.
            if (getContext() != null && getContext().getResources() != null && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)) {
                localizedActivityHeaderLabel = activityHeaderLabel.toString();
            } else {
                localizedActivityHeaderLabel = activityHeaderLabel;
            }

            header.setText(localizedActivityHeaderLabel);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        // With no context no receiver is registered, so badges then change only through an
        // explicit refresh.
        activityContainer = fragmentView.findViewById(R.id.wp_mychart_now_activity_list);
        // Register for badge invalidations
        Context fragmentContext = getContext();
        if (fragmentContext != null) {
            LocalBroadcastManager.getInstance(fragmentContext).registerReceiver(badgeInvalidatedReceiver, new IntentFilter("MyChartNowComponentAPI#MCN_BADGE_INVALIDATED"));
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        Context applicationContext = getContext();
        if (applicationContext != null) {
            // Pairs with the registration in onCreateView so badge broadcasts stop reaching this
            // fragment once its view is gone.
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(badgeInvalidatedReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Buttons are built only once the view exists, since updateVisibility also sets visibility
        // on the fragment's root view.
        updateVisibility(view);
    }

    private CharSequence getHeaderLabel() {
        // Returns null when there are no arguments or the key was never set, which onCreateView
        // treats as a hidden header.
        if (getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL")) {
            return getArguments().getCharSequence(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL");
        }

        return null;
    }

    /**
     * Does nothing when the view is gone, so callbacks arriving after onDestroyView don't touch a
     * detached layout.
     */
    final void refresh() {
        // Refresh our visibility
        View fragmentView = getView();
        if (fragmentView != null) {
            updateVisibility(fragmentView);
        }
    }

    /**
     * Rebuilds every button from scratch on each call; with no patient or encounter context
     * nothing changes, including the root view's visibility. Example: three features where only
     * the first two pass the checks give two buttons and a visible root.
     */
    private void updateVisibility(View fragmentView) {
        boolean hasAccessibleFeatures = false;
        ArrayList<EncounterFeature> activities = getActivities();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        if (patientContext != null && encounterContext != null) {
            if (activities != null && activityContainer != null) {
                // Clearing first keeps repeated refreshes from stacking duplicate buttons.
                activityContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View lastActivityView = null;
                for (int i = 0; i < activities.size(); i++) {
                    EncounterFeature feature = activities.get(i);
                    ActivityType activityDelegate = feature.getActivity();
                    // A feature is shown only if its activity type grants security for this
                    // encounter and it is launchable; skipped features leave no button.
                    if (activityDelegate.hasSecurityForEncounter(encounterContext) && feature.isLaunchable()) {
                        hasAccessibleFeatures = true;
                        // isLast compares with the list's final index, not the final shown button,
                        // so when the last feature is filtered out the last shown button still
                        // gets a spacer, which the step after the loop hides.
                        View activityView = createActivityView(inflater, feature, i == activities.size() - 1);
                        activityView.setOnClickListener(new ActivityClickListener(MyChartNowActivityFragment.this, feature));
                        activityContainer.addView(activityView);
                        lastActivityView = activityView;
                    }
                }
                if (lastActivityView != null) {
                    lastActivityView.findViewById(R.id.wp_now_activity_button_spacer).setVisibility(View.GONE);
                }
            }
            // When the activity list or the container is null the flag stays false and the whole
            // fragment view is hidden.
            fragmentView.setVisibility(hasAccessibleFeatures ? View.VISIBLE : View.GONE);
        }
    }

    private View createActivityView(LayoutInflater inflater, EncounterFeature feature, boolean isLast) {
        // attachToRoot is false, so the container only supplies layout parameters and
        // updateVisibility adds the view itself.
        View app = inflater.inflate(R.layout.wp_mychart_now_activity_button, activityContainer, false);
        TextView title = app.findViewById(R.id.wp_now_activity_button_title);
        ImageView img = app.findViewById(R.id.wp_now_activity_button_image);
        ImageView badge = app.findViewById(R.id.wp_now_activity_button_badge);
        View spacer = app.findViewById(R.id.wp_now_activity_button_spacer);

        // Both color steps below tint the same badge drawable; the theme-based dot color runs
        // later, so when both apply its color is the one that stays.
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            int unreadColor = organizationContext.getOrganization().getTheme().getBrandedColor(
                    getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR);
            UiUtil.colorifyDrawable(badge.getDrawable(), unreadColor);
        }

        Context context = getContext();
        String activityName = feature.getName(context, null);
        title.setText(activityName);

        if (context != null) {
            // A feature with an image URL loads it asynchronously, with the listener falling back
            // to the feature drawable on failure; without a URL the tinted icon is set at once,
            // and without a context the inflated image is left as is.
            if (!StringUtils.isNullOrWhiteSpace(feature.getImageURL())) {
                ImageLoader.loadImage(context, feature, new ActivityImageLoadListener(MyChartNowActivityFragment.this, img, feature));
            } else {
                setFallbackIcon(feature, img, context);
            }
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int badgeColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR);
            UiUtil.colorifyDrawable(badge.getDrawable(), badgeColor);
        }

        // Set badge and bold the text if we have one
        int badgeCount = feature.getBadgeCount(getEncounterContext());
        // Any positive count shows the dot and bolds the title; zero or a negative count hides the
        // dot and uses normal weight.
        if (badgeCount > 0) {
            badge.setVisibility(View.VISIBLE);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
        } else {
            badge.setVisibility(View.GONE);
            title.setTypeface(title.getTypeface(), Typeface.NORMAL);
        }

        // With a positive count and a context, the accessibility label becomes the unread string
        // built from the activity name; otherwise it is the plain name.
        if (getContext() != null && badgeCount > 0) {
            app.setContentDescription(getContext().getString(R.string.wp_now_activity_button_unread_acc_label, activityName));
        } else {
            app.setContentDescription(activityName);
        }

        // Spacers separate buttons, so the last one in the list gets none.
        spacer.setVisibility(isLast ? View.GONE : View.VISIBLE);
        return app;
    }

    /**
     * Package-visible so BadgeInvalidatedReceiver can compare encounters; a null result makes
     * updateVisibility and launchActivity do nothing.
     */
    final EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT")) {
            return getArguments().getParcelable(".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT");
        }

        return null;
    }

    /**
     * Sets the feature's icon and tints it with the patient's color when a patient is known;
     * otherwise the icon stays untinted.
     */
    void setFallbackIcon(EncounterFeature feature, ImageView imageView, Context context) {
        imageView.setImageDrawable(feature.getIconDrawable(context));
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            int tintColor = getPatientContext().getPatient().getColor(getContext());
            UiUtil.colorifyDrawable(imageView.getDrawable(), tintColor);
        }

    }

    private ArrayList<EncounterFeature> getActivities() {
        if (getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES")) {
            return getArguments().getParcelableArrayList(".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES");
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT")) {
            return getArguments().getParcelable(".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT");
        }
        return null;
    }

    /**
     * Custom activities open a deep link from the launch URI, the patient and the current
     * organization id, which stays null when no organization is set; a missing patient shows a
     * generic error toast. Other types ask the activity type for a fragment and hand it to the
     * parent fragment if that is an IComponentHost, otherwise to the hosting context; with neither
     * host, or with no fragment, the tap does nothing.
     */
    void launchActivity(EncounterFeature activity) {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        if (patientContext != null && encounterContext != null && context != null) {
            if (activity.getActivity() == ActivityType.Custom) {
                String organizationId = null;
                if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                    organizationId = ContextProvider.get().getContext().getOrganization().getIdentifier();
                }

                if (patientContext.getPatient() != null) {
                    activity.getActivity().launchDeepLinkActivity(context, patientContext.getPatient(), activity.getLaunchUri(), organizationId);
                } else {
                    showError();
                }
            } else {
                Fragment componentFragment = activity.getActivity().getLaunchFragment(patientContext, encounterContext, context, activity.getName(context, patientContext));
                if (componentFragment != null) {
                    IComponentHost componentHost = null;
                    if (getParentFragment() instanceof IComponentHost) {
                        componentHost = (IComponentHost) getParentFragment();
                    } else if (getContext() instanceof IComponentHost) {
                        componentHost = (IComponentHost) getContext();
                    }

                    if (componentHost != null) {
                        componentHost.launchComponentFragment(componentFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            }
        }
    }

    private void showError() {
        // Shows nothing once the fragment has no context.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the first feature whose activity descriptor matches, ignoring case, and returns after
     * issuing one badge-count request for it; with no list or no match nothing happens.
     */
    void loadBadgeCount(String activityDescriptor) {
        ArrayList<EncounterFeature> activities = getActivities();
        if (activities == null) {
            return;
        }

        for (EncounterFeature feature : activities) {
            ActivityType featureDelegate = feature.getActivity();
            String featureActivityDescriptor = ActivityType.getFeatureActivityDescriptor(featureDelegate);
            if (!activityDescriptor.equalsIgnoreCase(featureActivityDescriptor)) {
                continue;
            }
            // Refresh first if this feature has no badge count yet
            if (!feature.hasBadgeCount()) {
                refresh();
            }
            EncounterContext encounterContext = getEncounterContext();
            // Without an encounter context or its encounter there are no identifiers to send, so
            // the request is skipped.
            if (encounterContext == null) {
                return;
            }
            IPEEncounter encounter = getEncounterContext().getEncounter();
            if (encounter == null) {
                return;
            }
            // Issue a web service to get updated badge counts
            IWebService<BadgeCount> badgeCountWebService;
            badgeCountWebService = MyChartNowWebServices.getInstance().createBadgeCountService(
                    featureActivityDescriptor,
                    encounterContext,
                    encounter.getIdentifier(),
                    encounter.getUniversalIdentifier());
            // The listener gets the whole list so it can store the updated feature back into the
            // arguments before refreshing.
            badgeCountWebService.setCompleteListener(new ActivitiesLoadListener(MyChartNowActivityFragment.this, feature, activities));
            badgeCountWebService.run();
            return;
        }
    }
}
