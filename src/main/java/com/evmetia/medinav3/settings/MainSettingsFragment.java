/*
 * Builds the settings screen. initData takes the privacy-policy and terms targets and labels from
 * the selected venue's JSON config, falling back to string resources for empty labels. initViews
 * then shows the app version, shows or hides buttons by App.config flags and wires listeners, so
 * it must run after initData. onClick dispatches on view id to open a web view fragment through
 * MainDrawerActivity, start a factory-supplied activity, or push the debug info fragment. The
 * debug switch is revealed by debug mode or by repeated taps on the version text, and changing it
 * toggles the debug info button and stores the mode through App.helper.
 */
package com.evmetia.medinav3.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Objects;

public class MainSettingsFragment extends BaseAppFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "MainSettingsFragment";

    /**
     * Set by initData; the URLs stay null when the venue config has no permission screen, while
     * the texts fall back to string resources when empty.
     */
    private String TERMS_AND_CONDITIONS_URL;
    private String PRIVACY_POLICY_URL;
    private String TERMS_AND_CONDITIONS_TEXT;
    private String PRIVACY_POLICY_TEXT;

    private View rootView;
    /**
     * Countdown of taps on the version text; starting at 5, the fifth tap brings it to 0 and
     * reveals the debug switch, and later taps only drive it further below 0.
     */
    private int versionClickCount = 5;

    public MainSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_settings, container, false);

        initData();
        initViews();


        return rootView;
    }

    private void initData() {
        MapDao mapDao = new MapDao();
        // The venue is found by the selected map id and its config string parsed into VenueConfig;
        // a null config or missing permission screen leaves all four fields unset here.
        Venue venue = mapDao.getVenueByMapId(App.helper().getSelectedMapId());
        VenueConfig config = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {
        }, venue.getConfig());
        VenueConfig.PermissionScreen permissionScreen = config != null ? config.getPermissionScreen() : null;

        if (permissionScreen != null) {
            PRIVACY_POLICY_URL = permissionScreen.getPrivacy().getValue();
            PRIVACY_POLICY_TEXT = permissionScreen.getPrivacy().getText();
            TERMS_AND_CONDITIONS_URL = permissionScreen.getTerms().getValue();
            TERMS_AND_CONDITIONS_TEXT = permissionScreen.getTerms().getText();
        }
        if (TextUtils.isEmpty(PRIVACY_POLICY_TEXT))
            PRIVACY_POLICY_TEXT = getString(R.string.privacy_policy);
        if (TextUtils.isEmpty(TERMS_AND_CONDITIONS_TEXT))
            TERMS_AND_CONDITIONS_TEXT = getString(R.string.terms_and_conditions);

    }


    private void initViews() {
        try {
            PackageInfo pInfo = Objects.requireNonNull(getActivity()).getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            // For example, a label "Version", versionName 3.1 and versionCode 42 give "Version 3.1
            // (42)"; the default locale controls how the code is formatted.
            String version = String.format(Locale.getDefault(), "%s %s (%d)",
                    getString(R.string.application_version), pInfo.versionName, pInfo.versionCode);
            ((TextView) rootView.findViewById(R.id.txtSettingsAppVersion)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure only a log entry is written and the version text keeps its layout
            // content.
            Log.e(TAG, "initViews: " + e.getMessage(), e);
        }

        rootView.findViewById(R.id.btnSettingsFAQ)
                .setOnClickListener(this);

        // These three flags default to true, so each button shows unless its flag is explicitly
        // false; setting visibility in both branches makes the layout's default irrelevant.
        if (App.config().getBoolean("CONFIG_ENABLE_REPORT_ISSUES", true)) {
            rootView.findViewById(R.id.btnSettingsReportIssue)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnSettingsReportIssue)
                    .setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.btnSettingsReportIssue)
                    .setVisibility(View.GONE);
        }

        if (App.config().getBoolean("CONFIG_ENABLE_SETTINGS_SURVEYS", true)) {
            rootView.findViewById(R.id.btnSettingsFeedback)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnSettingsFeedback)
                    .setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.btnSettingsFeedback)
                    .setVisibility(View.GONE);
        }

        if (App.config().getBoolean("CONFIG_ENABLE_SETTINGS_PERMISSIONS", true)) {
            rootView.findViewById(R.id.btnSettingsPermissions)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnSettingsPermissions)
                    .setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.btnSettingsPermissions)
                    .setVisibility(View.GONE);
        }

        // The button shows when the flag is set or the venue supplies a URL; with the flag set and
        // no URL, onClick falls back to the privacy_policy_url string resource.
        boolean hasPolicy =
                App.config().getBoolean("CONFIG_HAS_PRIVACY_POLICY", Boolean.valueOf(false))
                        || !TextUtils.isEmpty(PRIVACY_POLICY_URL);

        Button privacyPolicyButton = rootView.findViewById(R.id.btnSettingsPrivacyPolicy);
        // The label is set even when the button ends up hidden.
        privacyPolicyButton.setText(PRIVACY_POLICY_TEXT);

        if (hasPolicy) {
            privacyPolicyButton.setOnClickListener(this);
            privacyPolicyButton.setVisibility(View.VISIBLE);
        } else {
            privacyPolicyButton.setVisibility(View.GONE);
        }

        // Unlike privacy policy, terms have no fallback URL, so the flag alone can show a button
        // that hides itself when tapped.
        boolean hasTerms =
                App.config().getBoolean("CONFIG_HAS_TERMS_AND_CONDITIONS", Boolean.valueOf(false))
                        || !TextUtils.isEmpty(TERMS_AND_CONDITIONS_URL);

        Button tcButton = rootView.findViewById(R.id.btnTermsAndConditions);
        tcButton.setText(TERMS_AND_CONDITIONS_TEXT);

        if (hasTerms) {
            tcButton.setOnClickListener(this);
            tcButton.setVisibility(View.VISIBLE);
        } else {
            tcButton.setVisibility(View.GONE);
        }

        // Both views always get the listener, but the debug info button is only made visible when
        // debug mode is on or the switch is turned on.
        rootView.findViewById(R.id.btnSettingsDebugInfo)
                .setOnClickListener(this);
        rootView.findViewById(R.id.txtSettingsAppVersion)
                .setOnClickListener(this);

        Switch debugSwitch = (Switch) rootView.findViewById(R.id.switchSettingsDebugMode);
        // The checked state is set before the listener is attached, so restoring it does not call
        // onCheckedChanged and write the mode back again.
        debugSwitch.setChecked(App.helper().isDebugModeEnabled());
        debugSwitch.setOnCheckedChangeListener(this);

        // When debug mode is off these two views keep their layout visibility until the version
        // taps or the switch change them.
        if (App.helper().isDebugModeEnabled()) {
            rootView.findViewById(R.id.switchSettingsDebugMode)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnSettingsDebugInfo)
                    .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Click handlers change the title before opening a web view, so resuming restores the
        // settings title after returning.
        setActionBarTitle(getString(R.string.settings));
    }

    private void setActionBarTitle(String title) {
        Objects.requireNonNull(getActivity()).setTitle(title);
    }

    /**
     * The URL is passed under the key "url" to the factory-built web view fragment; the host must
     * be a MainDrawerActivity or the cast throws.
     */
    private void displayWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ((MainDrawerActivity) Objects.requireNonNull(getActivity()))
                .showFragment(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, bundle);
    }

    @Override
    public void onClick(View v) {
        // Handlers are chosen by comparing view ids, since this fragment is the listener for every
        // clickable view on the screen.
        if (v.getId() == R.id.btnSettingsFAQ) {
            setActionBarTitle(getString(R.string.frequently_asked_questions));
            Venue venue = App.helper().getSelectedVenue();
            String url = App.helper().getFaqsUrl(venue);

            if (!TextUtils.isEmpty(url)) {
                displayWebView(url);
            } else {
                Log.e(TAG, "FAQs url couldn't be found on database");
            }
        } else if (v.getId() == R.id.btnSettingsReportIssue) {
            startActivity(new Intent(getActivity(),
                    App.factory().get(BaseClassFactory.CLASS_REPORT_ISSUE_ACTIVITY)));
        } else if (v.getId() == R.id.btnSettingsFeedback) {
            setActionBarTitle(getString(R.string.comments_feedback_survey));
            Venue venue = App.helper().getSelectedVenue();
            String venueSurveyUrl = App.helper().getVenueSurveyUrl(venue);
            // When the venue has no survey URL a fixed survey address is opened instead.
            displayWebView(
                    TextUtils.isEmpty(venueSurveyUrl) ? "https://analytics-dev.example/survey-generator/show/11"
                            : venueSurveyUrl);
        } else if (v.getId() == R.id.btnSettingsPermissions) {
            startActivity(new Intent(getActivity(),
                    App.factory().get(BaseClassFactory.CLASS_START_PERMISSIONS_ACTIVITY)));
        } else if (v.getId() == R.id.btnSettingsPrivacyPolicy) {
            setActionBarTitle(PRIVACY_POLICY_TEXT);
            if (TextUtils.isEmpty(PRIVACY_POLICY_URL)) {
                // The fallback is stored in the field, so later taps reuse it without another
                // resource lookup.
                PRIVACY_POLICY_URL = getString(R.string.privacy_policy_url);
            }
            displayWebView(PRIVACY_POLICY_URL);
        } else if (v.getId() == R.id.btnTermsAndConditions) {
            // With no URL the button is hidden and no web view is opened.
            if (TextUtils.isEmpty(TERMS_AND_CONDITIONS_URL)) {
                rootView.findViewById(R.id.btnTermsAndConditions)
                        .setVisibility(View.GONE);
                return;
            }
            setActionBarTitle(TERMS_AND_CONDITIONS_TEXT);
            displayWebView(TERMS_AND_CONDITIONS_URL);
        } else if (v.getId() == R.id.btnSettingsDebugInfo) {
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            // The debug fragment is added over the container, not replacing it, and pushed on the
            // back stack so Back removes it and shows settings again.
            Fragment fragment = (Fragment) App.factory().build(BaseClassFactory.CLASS_DEBUG_INFO_FRAGMENT);
            fragmentManager.beginTransaction().addToBackStack(null)
                    .add(R.id.container, fragment, BaseClassFactory.CLASS_DEBUG_INFO_FRAGMENT)
                    .commit();
        } else if (v.getId() == R.id.txtSettingsAppVersion) {
            versionClickCount--;
            if (versionClickCount <= 0) {
                rootView.findViewById(R.id.switchSettingsDebugMode)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch only toggles the debug info button; the new state is then stored through
        // App.helper so initViews restores it next time.
        if (isChecked) {
            rootView.findViewById(R.id.btnSettingsDebugInfo).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btnSettingsDebugInfo).setVisibility(View.GONE);
        }

        App.helper().setDebugMode(isChecked);
    }
}
