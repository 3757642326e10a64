package com.brivitra.patientengagement.mychartnow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.ContextType;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The main Fragment for the MyChart Now component API.
 */
public class MyChartNowFragment extends Fragment implements IComponentHost {
    /**
     * Saved with the instance state so a welcome message that is already open is not launched a
     * second time after recreation.
     */
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";

    private HeaderFragment headerFragment;
    private boolean isShowingWelcomeMessage;
    private View loadingView;

    // The encounter model that is showing, also used to dismiss the welcome message when the WelcomeFragment returns
    private WelcomeInfo encounterModel;

    /**
     * @param patientContext The patient saved within a patient context object.
     * @return A newly created MyChartNowFragment.
     */
    public static Fragment newInstance(PatientContext patientContext) {
        // The patient context goes in the arguments so it survives recreation; getPatientContext
        // reads it back from there.
        Fragment frag = new MyChartNowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(MyChartNowFragment.KEY_PATIENT_CONTEXT, patientContext);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added in onCreate, before any data loads, so showEncounter can update it
        // directly through headerFragment instead of through its own transaction.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        addHeaderFragment(transaction);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, isShowingWelcomeMessage);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Restore state
        if (savedInstanceState != null) {
            // This runs before the load starts below, so a recreated fragment that still has its
            // welcome message open skips showing it again.
            isShowingWelcomeMessage = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }

        // Set branded colors
        PatientContext patientContext = getPatientContext();
        if (patientContext != null && patientContext.getOrganization() != null) {
            int brandedColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(brandedColor);
        }

        // Start load of data
        MyChartNowComponentAPI myChartNowComponentAPI = getComponentAPI();
        // The loading view stays visible until showEncounter or showWebServiceError hides it.
        loadingView = view.findViewById(R.id.mychart_now_loading_view);
        loadingView.setVisibility(View.VISIBLE);
        // The callbacks get this fragment. They may fire after the view is gone, which is why
        // showEncounter checks getView.
        myChartNowComponentAPI.loadActivities(patientContext, new LoadSuccessCallback(this), new LoadFailureCallback(this));
        myChartNowComponentAPI.setMyChartNowHasShownForCurrPatient(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the welcome message; result codes 1 and 2 dismiss it
        if (requestCode == 1) {
            // Any other result code only clears the showing flag, so the message can show again on
            // the next load.
            if (resultCode == 1 || resultCode == 2) {
                dismissWelcomeMessage();
            }
            isShowingWelcomeMessage = false;
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region IComponentHost
    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type) {
        // With no host, launch requests are dropped without error.
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, type);
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, type, transitionMapping);
        }
    }

    @Override
    public void closeComponentFragment(int containerViewId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(containerViewId);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Ignored by MyChartNowFragment.
     */
    @Override
    public void setComponentTitle(String title) {
        // no-op
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException myChartWPWebServiceFailedException) {
        // With no host, this returns false, so the caller treats the failure as unhandled.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(myChartWPWebServiceFailedException);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException myChartWPWebServiceFailedException) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(myChartWPWebServiceFailedException);
    }

    /**
     * Ignored by MyChartNowFragment.
     */
    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
        // no-op
    }
    //endregion

    /**
     * Gets this Fragment's parent Fragment or Context that implements IComponentHost.
     * @return The parent Fragment or Context that implements IComponentHost, or null if there is none.
     */
    @Nullable
    IComponentHost getComponentHost() {
        IComponentHost componentHost = null;
        // The parent fragment is checked first; the context is used only when the parent is not a
        // host.
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();
        }
        else if (getContext() instanceof IComponentHost) {
            componentHost = (IComponentHost) getContext();
        }
        return componentHost;
    }

    /**
     * Loads this Fragment's header and Activity fragments for given encounter model.
     * @param encounterModel The WelcomeInfo object that holds the data for the activities.
     */
    void showEncounter(WelcomeInfo encounterModel) {
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        // This reads the encounter before the null check on patientContext, so encounterModel must
        // not be null.
        NowEncounter encounter = encounterModel.getEncounter();
        if(patientContext == null) {
            return;
        }

        // The model is stored before the view check, so a later welcome dismissal still finds the
        // right encounter even if the view is gone now.
        this.encounterModel = encounterModel;
        View fragmentView = getView();
        if (fragmentView == null) {
            // Fragment's view is destroyed and not yet recreated.  There isn't anything for this fragment to do until that happens.
            return;
        }

        // First get the contexts
        ContextProvider.get().updateEncounters(patientContext.getOrganization(), patientContext.getUser(),
                patientContext.getPatient(), Collections.singletonList(encounter));
        // The encounter is registered first so this lookup can find a context for it; if none is
        // found nothing is shown.
        BedsideContext encounterContext = ContextProvider.get().getContext(patientContext.getOrganization(),
                patientContext.getUser(), patientContext.getPatient(), encounter);
        if (encounterContext == null) {
            return;
        }

        // Sort the features
        ArrayList<EncounterFeature> activityFeatures = new ArrayList<>();
        ArrayList<EncounterFeature> widgetFeatures = new ArrayList<>();
        ArrayList<EncounterFeature> buttonPlusFeatures = new ArrayList<>();

        for (EncounterFeature feat : encounter.getFeatures()) {
            // The widget check comes first, so a feature flagged as both widget and button-plus
            // counts as a widget only.
            if (feat.getActivity().isWidget()) {
                widgetFeatures.add(feat);
            }
            else if (feat.getActivity().isButtonPlus()) {
                buttonPlusFeatures.add(feat);
            }
            else {
                activityFeatures.add(feat);
            }
        }

        HeaderFragment headerFrag = headerFragment;
        if (headerFrag != null) {
            // Update the header directly; it is not part of this transaction
            headerFrag.updateContent(encounterModel, buttonPlusFeatures);
        }

        // Update Activities via replacing fragments
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();

        // Remove existing Widgets
        for (Fragment oldFrag : getChildFragmentManager().getFragments()) {
            // Old widgets are removed in the same transaction that adds the new ones, so reloading
            // does not stack duplicates in widget_fragments.
            if (oldFrag instanceof WidgetFragment) {
                trans.remove(oldFrag);
            }
        }

        // Add the Widgets the encounter has security for
        for (EncounterFeature feat : widgetFeatures) {
            // Widgets without security for this encounter are skipped, while activity features are
            // all passed to the activity fragment.
            if (feat.getActivity().hasSecurityForEncounter(encounterContext)) {
                addWidgetFragment(trans, patientContext, encounterContext, feat);
            }
        }

        // This uses replace, so the activity list swaps out instead of accumulating the way added
        // widgets would.
        addActivityFragment(trans, patientContext, encounterContext, activityFeatures);

        trans.commit();

        // This comes after the commit, and only when the view and encounter context exist; the
        // early returns above skip the welcome message.
        showWelcomeMessageIfNeeded();
    }

    /**
     * @return The PatientContext for this Fragment.
     */
    PatientContext getPatientContext() {
        PatientContext patientContext = null;
        // This returns null when the fragment was built without newInstance.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return patientContext;
    }

    protected HeaderFragment getHeaderFragment() {
        return headerFragment;
    }

    /**
     * Adds the Header Fragment.
     * @param trans The FragmentTransaction to add the header to.
     */
    private void addHeaderFragment(FragmentTransaction trans) {
        HeaderFragment headerFrag = (HeaderFragment) HeaderFragment.newInstance(getPatientContext());
        trans.replace(R.id.header_fragment_holder, headerFrag);
        headerFragment = headerFrag;
    }

    private void addWidgetFragment(FragmentTransaction trans, PatientContext patientContext,
                                          EncounterContext encounterContext, EncounterFeature encounterFeature) {
        Fragment fragment = WidgetFragment.newInstance(patientContext, encounterContext, encounterFeature);
        if (fragment != null) {
            trans.add(R.id.widget_fragments, fragment);
        }
    }

    private void addActivityFragment(FragmentTransaction trans, PatientContext patientContext,
                                 EncounterContext encounterContext, ArrayList<EncounterFeature> featureArrayList) {
        // Build a custom message for the fragment (if applicable)
        CharSequence activityHeaderMessage = null;
        if(encounterModel != null) {
            NowEncounter encounter = encounterModel.getEncounter();
            if(encounter != null) {
                ContextType contextType = encounter.getNowContextType();
                if(contextType != null) {
                    activityHeaderMessage = contextType.getActivityHeader(getContext(), patientContext);
                }
            }
        }
        Fragment actFrag = MyChartNowActivityFragment.newInstance(patientContext, encounterContext,
                featureArrayList, activityHeaderMessage);
        trans.replace(R.id.activity_fragment_holder, actFrag);
    }

    /**
     * Hides the loading view and shows a generic error for a failed web service call, unless the host handles it.
     * @param error The error from the web service call.
     */
    void showWebServiceError(WebServiceFailedException error) {
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // The toast shows only when no host exists or the host declines to handle the error.
        if (!(getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(error))) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the encounter model and determines if the welcome message should show or if the user has dismissed the message before.
     * @return boolean True if the welcome message is not dismissed (should show), false otherwise.
     */
    private boolean shouldShowWelcomeMessage(@Nullable ContextType contextType) {
        // Missing data defaults to showing the message instead of hiding it.
        if (getContext() == null || contextType == null || encounterModel == null || encounterModel.getEncounter() == null) {
            // If information is missing, the message is shown.
            return true;
        }
        // The key is per context type and per encounter, so dismissing for one encounter does not
        // hide the message for another. It must match the key built in dismissWelcomeMessage.
        final String KEY_ALREADY_SEEN_MESSAGE = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + contextType.uniqueIdentifier() + "_" + encounterModel.getEncounter().getIdentifier();
        SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
        return !prefs.getBoolean(KEY_ALREADY_SEEN_MESSAGE, false);
    }

    /**
     * Returns the MyChartNowComponentAPI instance for the fragment member.
     */
    private MyChartNowComponentAPI getComponentAPI(){
        MyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        // With nothing registered, a new instance is used. Any state it holds is not shared with a
        // registered one.
        if (componentAPI == null) {
            componentAPI = new MyChartNowComponentAPI();
        }
        return componentAPI;
    }

    /**
     * Alters the local preferences to ensure it knows the welcome message has been seen and does not need to be shown.
     */
    private void dismissWelcomeMessage() {
        // Unlike shouldShowWelcomeMessage, missing data here records nothing, so the message keeps
        // showing.
        if(getContext() == null || encounterModel == null || encounterModel.getEncounter() == null || encounterModel.getEncounter().getNowContextType() == null) {
            return;
        }
        ContextType contextType = encounterModel.getEncounter().getNowContextType();
        SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // This must stay identical to the key read in shouldShowWelcomeMessage or a dismissal will
        // never be seen.
        final String KEY_ALREADY_SEEN_MESSAGE = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + contextType.uniqueIdentifier() + "_" + encounterModel.getEncounter().getIdentifier();
        prefsEditor.putBoolean(KEY_ALREADY_SEEN_MESSAGE, true);
        prefsEditor.apply();
    }

    /**
     * Shows the welcome message if it is not already showing and has not been dismissed.
     */
    private void showWelcomeMessageIfNeeded() {
        if(isShowingWelcomeMessage) {
            // Welcome message is already shown, there is no need for a new welcome message or second Fragment
            return;
        }

        // Check the model's context if it needs to show a welcome dialog
        if(encounterModel != null && shouldShowWelcomeMessage(encounterModel.getNowContextType())) {
            // The flag is set before launching, so a second showEncounter call while the message
            // is open does nothing. onActivityResult with request code 1 clears it.
            isShowingWelcomeMessage = true;
            // Request code 1 must match the value onActivityResult checks.
            WelcomeFragment.show(this, getPatientContext(), encounterModel, 1);
        }
    }
}
