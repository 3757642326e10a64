/*
 * Shows the onboarding walkthrough as swipeable pages described by App.ui().getWalkthrough(), with
 * a tab indicator, a checkbox that records a preference, and a skip button that leaves the
 * walkthrough. Each page is a WalkthroughSlidePageFragment created by the inner adapter, which
 * also opens learn-more links in a browser. Skipping checks device readiness through
 * canAppStartSafely and privacy consent. It then routes to a pending deep link, campus selection
 * or the start permissions screen.
 */
package com.evmetia.medinav3.walkthrough;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.launch.DeepLinkHandler;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.config.walkthrough.UiConfigWalkthrough;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.utils.SysHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WalkthroughActivity extends BaseAppActivity  {
    private ViewPager mPager;
    /**
     * Preference key written by the checkbox; it holds the opposite of the checkbox state.
     */
    private final String DO_NOT_SHOW_AGAIN_WALKTHROUGH_KEY = "walkthough_do_not_show_again";
    private UiConfigWalkthrough walkthrough;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        // The walkthrough needs at least one page, since the parent background is taken from page
        // 0. Every configured color must be a string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        View parentView = findViewById(R.id.parent_view);
        Button skipBtn = findViewById(R.id.walkthrough_skip_btn);
        //get page indicator view
        TabLayout tabLayout = findViewById(R.id.pageIndicatorView);
        //initialize walkthrough configuration
        walkthrough = App.ui().getWalkthrough();

        //set the background of the parent view
        parentView.setBackgroundColor(Color.parseColor(walkthrough.getPages().get(0).getPageBackgroundColor()));
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById(R.id.pager);
        // With autoRefresh true the TabLayout follows adapter changes on the pager, so the adapter
        // set just after this still fills the indicator.
        tabLayout.setupWithViewPager(mPager, true);
        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        //the current language
        String language = Locale.getDefault().getLanguage();

        //check skip if the walkthrough is not necessary anymore
        CheckBox checkBox = findViewById(R.id.walkthrough_check_box);
        // Texts are looked up by the device language code from Locale, while colors are the same
        // for every language.
        checkBox.setText(walkthrough.getDnsa(language));
        checkBox.setTextColor(Color.parseColor(walkthrough.getDnsaColor()));
        checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(walkthrough.getDnsaColor())));
        // Saves !checked, so ticking the box stores false and clearing it stores true, written
        // through the application context on every change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // save the new value
                SharedPreferencesUtils.saveToPreferences(App.get(), DO_NOT_SHOW_AGAIN_WALKTHROUGH_KEY, !checked);
            }
        });

        // Skip only routes onward through startMainActivityAndFinish; the preference is changed
        // only by the checkbox.
        skipBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startMainActivityAndFinish();
                    }
                }
        );
        skipBtn.setText(walkthrough.getSkipText(language));
        skipBtn.setTextColor(Color.parseColor(walkthrough.getSkipTextColor()));
        skipBtn.setBackgroundColor(Color.parseColor(walkthrough.getSkipBackgroundColor()));
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments alive, so getItem may be called
     * again for a position after swiping away. Each call builds a fresh fragment with this adapter
     * as its learn-more listener.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements OnLearnMoreButtonClickListener {

        private ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WalkthroughSlidePageFragment.newInstance(walkthrough.getPages().get(position), this);
        }

        @Override
        public int getCount() {
            return walkthrough.getPages().size();
        }

        @Override
        public void onLearnMoreButtonClick(String uri) {
            if (uri != null) {
                Intent browserIntent = new  Intent(Intent.ACTION_VIEW);
                if (!uri.contains("http"))
                    uri = "http://" + uri;
                browserIntent.setData(Uri.parse(uri));
                startActivity(browserIntent);
            }
        }
    }

    private void startMainActivityAndFinish() {
        // Wi-Fi is not required here, so a device with Wi-Fi off can still proceed when the other
        // checks pass.
        boolean canContinue = canAppStartSafely(false);
        if (canContinue && App.helper().hasPrivacyPolicyConsent()) {
            DeepLinkHandler.Request deepLinkRequest = App.helper().getDeepLinkHandler().getRequest();

            // A deep link request received earlier takes precedence and is handed to the deep link
            // handler instead of opening campus selection.
            if (deepLinkRequest != null) {
                App.helper().getDeepLinkHandler().handleDeepLinkAndFinish(this, deepLinkRequest);
            } else {
                Intent intent = new Intent(this, App.factory().get(BaseClassFactory.CLASS_CAMPUS_SELECTION_ACTIVITY));
                intent.putExtra("startedFromLauncherScreen", true);
                // CLEAR_TOP removes activities above an existing instance of the target, and
                // finish removes the walkthrough, so Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } else {
            // Failing any readiness check or lacking privacy consent sends the user to the
            // permissions screen instead.
            Intent intent = new Intent(this, App.factory().get(BaseClassFactory.CLASS_START_PERMISSIONS_ACTIVITY));
            intent.putExtra("startedFromLauncherScreen", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * All five checks are read up front rather than short-circuited, so a failure log lists every
     * value. Bluetooth may be off on an emulator, and Wi-Fi counts only when requireActiveWiFi is
     * true. For example, permissions and location granted, Wi-Fi off, Bluetooth off on a physical
     * device and requireActiveWiFi false give false because of Bluetooth.
     */
    protected boolean canAppStartSafely(boolean requireActiveWiFi) {
        boolean isLocationEnabled = SysHelper.isLocationEnabled(getApplicationContext());
        boolean isWiFiEnabled = SysHelper.isWiFiEnabled(getApplicationContext());
        boolean isBluetoothEnabled = SysHelper.isBluetoothEnabled();
        boolean hasPermissions = hasAllPermissions();
        boolean isEmulator = SysHelper.isEmulator();

        boolean canStart = hasPermissions
                && isLocationEnabled
                && (isWiFiEnabled || !requireActiveWiFi)
                && (isBluetoothEnabled || isEmulator);

        if (!canStart) {
            Log.e("MEDINAV_SDK", "canAppStartSafely = FALSE");
            Log.d("MEDINAV_SDK", ". requireWiFi: " + requireActiveWiFi);
            Log.d("MEDINAV_SDK", ". locationEnabled: " + isLocationEnabled);
            Log.d("MEDINAV_SDK", ". wifiEnabled: " + isWiFiEnabled);
            Log.d("MEDINAV_SDK", ". bluetoothEnabled: " + isBluetoothEnabled);
            Log.d("MEDINAV_SDK", ". hasPermissions: " + hasPermissions);
            Log.d("MEDINAV_SDK", ". isEmulator: " + isEmulator);
        }

        return canStart;
    }

    protected boolean hasAllPermissions() {
        String[] permissionStrings = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION

        };
        // Gathers the missing permissions and reports success only if that list stays empty, so
        // one denied permission makes the whole check false.
        List<String> permissionsList = new ArrayList<>();

        for (String permission : permissionStrings) {
            if (!hasPermission(permission)) {
                permissionsList.add(permission);
            }
        }

        return permissionsList.isEmpty();
    }

    public boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getApplicationContext(), permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Implemented by the pager adapter and given to each page fragment, so a page's learn-more
     * button can open its link through this activity.
     */
    public interface OnLearnMoreButtonClickListener {
        void onLearnMoreButtonClick(String uri);
    }
}
