/*
 * Gives every screen shared lifecycle work. At construction it logs a screen-view analytics event
 * and restarts the app through the launcher activity if the SDK is not ready. On start and stop it
 * restarts or stops location tracking depending on whether the app is in the foreground. On
 * resume, four specific screen types show a venue emergency alert in a web-view dialog when
 * configuration allows. It also themes the action bar from the UI configuration and handles the
 * home and close menu items.
 */
package com.evmetia.medinav3.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.map.MultiMapRouteActivity;
import com.evmetia.medinav3.profile.MeetMeProfileActivity;
import com.evmetia.medinav3.profile.PlaceProfileActivity2;
import com.evmetia.medinav3.utils.WebViewDialogFragment;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.core.utils.UiHelper;
import com.evmetia.sdk.location.LocationKit;

import java.util.HashMap;
import java.util.Locale;

public abstract class BaseAppActivity extends AppCompatActivity {

    /**
     * The SDK check runs in the constructor, so it happens before onCreate builds any UI.
     */
    public BaseAppActivity() {
        checkSdkIsReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    private void checkSdkIsReady() {
        final String className = getClass().getName();
        AnalyticsKit.logEvent(AnalyticsEventType.ShowScreen, new HashMap<String, String>() {{
            put("view", String.format(Locale.getDefault(), "%s", className));
        }});
        Class cls = SysHelper.getLauncherActivityClass(App.get().getApplicationContext());
        // The launcher activity is exempt, so constructing the restart target never triggers
        // another restart. The application context comes from App because this activity has no
        // context attached during construction.
        if (!cls.isInstance(this) && !EvmetiaSdk.getInstance().isReady()) {
            Log.e(App.TAG, "******************************************************************");
            Log.e(App.TAG, "******************************************************************");
            Log.e(App.TAG, "**                                                              **");
            Log.e(App.TAG, "**                    SDK IS NOT READY                          **");
            Log.e(App.TAG, "**                     RESTARTING APP                           **");
            Log.e(App.TAG, "**                                                              **");
            Log.e(App.TAG, "******************************************************************");
            Log.e(App.TAG, "******************************************************************");

            Context ctx = App.get().getApplicationContext();
            Intent restartIntent = new Intent(ctx, cls);
            SysHelper.triggerRebirth(ctx, restartIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        final String className = getClass().getName();
        // Background state is read 300 ms after onStop on the main looper, not at once. Tracking
        // stops only if the app is in the background at that moment and a started location
        // provider exists.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.e(App.TAG, className + ".onStop/isAppInBackground: "
                                + SysHelper.isAppInBackground(getApplicationContext()));
                        if (SysHelper.isAppInBackground(getApplicationContext()) && null != LocationKit.getLocationProvider() && LocationKit.getLocationProvider().isStarted()) {
                            App.helper().stopLocationTracking();
                        }
                    }
                },
                300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String className = getClass().getName();
        Log.e(App.TAG, className + ".onStart/isAppInBackground: "
                + SysHelper.isAppInBackground(getApplicationContext()));
        // Counterpart of onStop: tracking restarts only in the foreground and only when a provider
        // exists that is not already started, so repeated onStart calls leave a running provider
        // alone.
        if (!SysHelper.isAppInBackground(getApplicationContext()) && null != LocationKit.getLocationProvider() && !LocationKit.getLocationProvider().isStarted()) {
            Log.e(App.TAG, className + ".onStart/startTracking");
            App.helper().restartLocationTracking();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these four screen types check for the emergency alert on resume.
        if (this instanceof MainDrawerActivity || this instanceof PlaceProfileActivity2 || this instanceof MultiMapRouteActivity || this instanceof MeetMeProfileActivity) {
            setAlertAndDisplay();
        }
    }

    public void setAlertAndDisplay() {
        // Does nothing unless CONFIG_COVID_19_INFO is set (default false) and no alert has yet
        // been recorded as displayed for the selected venue's ID.
        if (App.config().getBoolean("CONFIG_COVID_19_INFO", false) && !AlertMessageManager.getInstance().wasAlertDisplayedForVenue(App.helper().getSelectedVenue().getID())) {
            CustomAlert covidAlert = App.helper().getEmergencyAlertForVenue(App.helper().getSelectedVenue());
            // Validity is tested against the current time in whole seconds, because
            // currentTimeMillis is divided by 1000.
            if (covidAlert != null && covidAlert.isValid(System.currentTimeMillis() / 1000)) {
                String html = "";
                String url = covidAlert.getContentUrl();
                Bundle bundle = AnalyticsKit.getAnalyticsData();
                // Parameters from the analytics bundle are appended in a fixed order. A content
                // URL X becomes
                // X?app_id=...&client_id=...&user_id=...&sessionID=...&is_production=..., and a
                // missing bundle value is appended as the text null.
                url += "?app_id=" + bundle.getString("app_id");
                url += "&client_id=" + bundle.getString("client_id");
                url += "&user_id=" + bundle.getString("user_id");
                url += "&sessionID=" + bundle.getString("sessionID");
                url += "&is_production=" + bundle.getString("is_production");

                // Offline HTML is read from assets only when the alert names an offline file;
                // otherwise html stays empty.
                if (!TextUtils.isEmpty(covidAlert.getOfflineFilename())) {
                    html = FileHelper.readTextFileFromAssets(App.get(), covidAlert.getOfflineFilename());
                }

                boolean isConnected = SysHelper.isNetworkAvailable(App.get());
                // The query string is always appended, so url is never empty here and showUrl
                // depends only on connectivity. The dialog appears when the device is online or
                // offline HTML exists, and it receives both values.
                boolean showUrl = isConnected && !TextUtils.isEmpty(url);
                boolean showHtml = !TextUtils.isEmpty(html);

                if (showUrl || showHtml) {
                    showEmergencyAlertWebViewFragment(url, html);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes this screen and the close item returns to the directory; both return true
        // as handled, and any other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.close_window) {
            restartFromDirectory();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    private void initActionBar() {
        // Keeps the default action bar look when the nav bar config or its background color is
        // missing or empty.
        if (App.ui().getGeneral() == null
                || App.ui().getGeneral().getNavBar() == null
                || TextUtils.isEmpty(App.ui().getGeneral().getNavBar().getBgColor())) {
            return;
        }
        int color = Color.parseColor(App.ui().getGeneral().getNavBar().getBgColor());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        // The status bar takes the same color unless CONFIG_STATUS_BAR_DIRECTORY_SHARE_COLOR is
        // false; that flag defaults to true.
        if (App.config().getBoolean("CONFIG_STATUS_BAR_DIRECTORY_SHARE_COLOR", true)) {
            UiHelper.setStatusBarBackgroundColor(this, color);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() == null || TextUtils.isEmpty(title)) return;

        if (App.ui().getGeneral() != null
                && App.ui().getGeneral().getNavBar() != null
                && !TextUtils.isEmpty(App.ui().getGeneral().getNavBar().getFontColor())) {

            // With a configured font color, the title is wrapped in an HTML font tag and rendered
            // through Html.fromHtml to color it.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + App.ui().getGeneral().getNavBar().getFontColor() + "\">" + title + "</font>"));
        } else {
            getSupportActionBar().setTitle(title);
        }
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    protected boolean isViewTouched(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location); // Returns x, y locations of layout
        int viewX = location[0];
        int viewY = location[1];

        // Strict comparisons exclude the edges. For a view at screen position (100, 200) sized 50
        // by 40, x must be 101 to 149 and y 201 to 239 to count. x and y must be screen
        // coordinates to match getLocationOnScreen.
        return (x > viewX && x < (viewX + view.getWidth()) &&
                y > viewY && y < (viewY + view.getHeight()));
    }

    private void restartFromDirectory() {
        Class cls = App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY);
        Intent mainActivity = new Intent(this, cls);

        // The main drawer activity receives initialTarget set to didPressDirectory. CLEAR_TOP
        // removes the activities above an existing instance of it in the task, and this screen is
        // then finished.
        mainActivity.putExtra("initialTarget", "didPressDirectory");
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(mainActivity);
        finish();
    }

    protected void showEmergencyAlertWebViewFragment(String url, String html) {
        SysHelper.logMethod();
        // Both the url and the HTML are passed to the dialog, which is flagged to show a continue
        // button and as coming from a dialog. It is added under the tag SplashDialogFragment.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("htmlData", html);
        bundle.putBoolean("enableContinueButton", true);
        bundle.putBoolean("fromDialog", true);
        WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment();

        webViewDialogFragment.setArguments(bundle);
        webViewDialogFragment.show(getSupportFragmentManager(), "SplashDialogFragment");
    }

}
