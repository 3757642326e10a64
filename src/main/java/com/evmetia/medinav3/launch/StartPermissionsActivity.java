/*
 * Shows a setup screen with three toggle tiles (Bluetooth, location, Wi-Fi), a start button and an
 * optional consent line built from the first venue config that has a permission-screen section.
 * onCreate reads the intent extras and the venue config before initViews wires the listeners and
 * paints the tiles. Each tile repaints 500 ms after it is asked to, and the Bluetooth and location
 * repaints record the service found off in missingPermissionName. onStartClick either leaves the
 * screen or offers a dialog to enable that service. Choosing enable sets wantToStart, so the
 * result callbacks run onStartClick again once the service comes on.
 */
package com.evmetia.medinav3.launch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.WebViewActivity;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

public class StartPermissionsActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Request codes route results: 101 and 102 arrive in onActivityResult, 1000 in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 101;
    private static final int REQUEST_ENABLE_LOCATION = 102;
    private static final int PERMISSIONS_REQUEST_LOCATION = 1000;
    /**
     * Passed as the Wi-Fi flag to SysHelper.canAppStartSafely in onStartClick.
     */
    private static final boolean IS_WIFI_REQUIRED = false;

    /**
     * Set true only by the dialog's enable button and never reset, so after that every successful
     * enable of a service re-enters onStartClick.
     */
    private boolean wantToStart = false;
    /**
     * Read from the "startedFromLauncherScreen" extra; decides whether the consent row is shown
     * and is forwarded to campus selection.
     */
    private boolean paramStartedFromLauncherScreen = false;
    /**
     * Holds a localized service label, either the bluetooth or the location string. It is written
     * by the delayed repaints and by updateMissingPermissionName, and the dialog compares it to
     * choose a handler. While null, a failed start check does nothing.
     */
    private String missingPermissionName;
    private boolean hasPrivacyPolicyOrTerms;
    /**
     * In-app location switch, flipped by tapping the location tile when system location and
     * permission are both on. While true it paints the tile off and blocks start; it is cleared
     * when the settings dialog returns or the permission is granted.
     */
    private boolean locationManuallyDisabled = false;
    /**
     * Defaults to true and is overwritten only when a venue permission-screen section is found.
     */
    private boolean isCheckboxRequired = true;

    /**
     * Kept so a second tap on start cannot stack another dialog over one already showing.
     */
    private Dialog missingPermissionDialog;
    private SpannableString spannableString;
    /**
     * Non-null means the venue-configured link text replaces the fixed privacy string, in
     * initViews and in closePermissionsScreen alike.
     */
    private String termsOfUseAndPrivacyPolicy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_permissions);

        // initParams must run first, because initViews reads isCheckboxRequired,
        // termsOfUseAndPrivacyPolicy and spannableString, all set from the venue config.
        initParams(getIntent().getExtras());
        initViews();
    }

    private void initParams(Bundle params) {
        // getExtras returns null when the activity was started without extras; the flag then stays
        // false.
        if (null != params) {
            paramStartedFromLauncherScreen = params.getBoolean("startedFromLauncherScreen", false);
        }

        setTermsOfUseAndPrivacyPolicy();

    }

    private void initViews() {
        findViewById(R.id.layoutPermissionsBluetooth).setOnClickListener(this);
        // Each update call only posts a delayed repaint, so the tiles show their layout defaults
        // for the first 500 ms.
        updateBluetoothButtonState();

        findViewById(R.id.layoutPermissionsLocation).setOnClickListener(this);
        updateLocationButtonState();

        findViewById(R.id.layoutPermissionsWifi).setOnClickListener(this);
        updateWifiButtonState();

        Button btnStart = findViewById(R.id.btnPermissionsStart);

        // The start button is tinted only when general, navBar and a non-empty colour all exist;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if (null != App.ui().getGeneral() && null != App.ui().getGeneral().getNavBar() && !TextUtils.isEmpty(App.ui().getGeneral().getNavBar().getBgColor())) {
            btnStart.setBackgroundColor(Color.parseColor(App.ui().getGeneral().getNavBar().getBgColor()));
        }

        btnStart.setOnClickListener(this);

        // The consent row is needed when the config flag is set or venue terms text was built, but
        // it is shown only when the screen was opened from the launcher.
        hasPrivacyPolicyOrTerms = App.config().getBoolean("CONFIG_HAS_PRIVACY_POLICY", false) || (termsOfUseAndPrivacyPolicy != null) ;
        if (hasPrivacyPolicyOrTerms) {
            findViewById(R.id.layoutPermissionsAgreePrivacy).setVisibility((paramStartedFromLauncherScreen ? View.VISIBLE : View.GONE));
        } else {
            findViewById(R.id.layoutPermissionsAgreePrivacy).setVisibility(View.GONE);
        }

        // The visibility is read back so that both branches above share one check.
        if (findViewById(R.id.layoutPermissionsAgreePrivacy).getVisibility() == View.VISIBLE) {
            CheckBox chkPermissionsAgreePrivacy = (CheckBox) findViewById(R.id.chkPermissionsAgreePrivacy);

            // When the checkbox is not required, the box is hidden and closePermissionsScreen
            // skips the consent test entirely.
            if (isCheckboxRequired) {
                chkPermissionsAgreePrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Consent is stored through App.helper on every toggle;
                        // closePermissionsScreen reads it back from there rather than from the
                        // view.
                        App.helper().setPrivacyPolicyConsent(isChecked);
                    }
                });

                // The listener is attached first, so restoring a stored true value fires it and
                // writes the same value back.
                chkPermissionsAgreePrivacy.setChecked(App.helper().hasPrivacyPolicyConsent());
            } else {
                chkPermissionsAgreePrivacy.setVisibility(View.GONE);
            }

            TextView txtPermissionsAgreePrivacy = (TextView) findViewById(R.id.txtPermissionsAgreePrivacy);

            // Fallback when the venue has no terms text: the fixed HTML string is shown, and a tap
            // anywhere on it opens privacy_policy_url with ACTION_VIEW.
            if (termsOfUseAndPrivacyPolicy == null) {
                txtPermissionsAgreePrivacy.setText(Html.fromHtml(getString(R.string.agree_to_privacy_policy)));

                txtPermissionsAgreePrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = getString(R.string.privacy_policy_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                });
            } else {
                txtPermissionsAgreePrivacy.setText(spannableString);

                // LinkMovementMethod is required for the ClickableSpans in spannableString to
                // receive taps.
                txtPermissionsAgreePrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        updateBluetoothButtonState();
        updateLocationButtonState();
        updateWifiButtonState();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layoutPermissionsBluetooth) {
            onBluetoothClick();
        } else if (view.getId() == R.id.layoutPermissionsLocation) {
            onLocationClick();
        } else if (view.getId() == R.id.layoutPermissionsWifi) {
            onWifiClick();
        } else if (view.getId() == R.id.btnPermissionsStart) {
            onStartClick();
        }
    }

    /**
     * Call this method to perform required checks
     * (perms and enabling them upon user request)
     * and if all conditions are satisfied then start campus selection screen.
     */
    private void onStartClick() {
        // Start goes ahead only when the SysHelper check passes and location has not been switched
        // off in-app. Otherwise the dialog offers whatever service missingPermissionName names.
        if (SysHelper.canAppStartSafely(getApplicationContext(), IS_WIFI_REQUIRED) && !locationManuallyDisabled) {
            closePermissionsScreen();
        } else if (!TextUtils.isEmpty(missingPermissionName)) {
            //Ask user if he/she wants to enable missing/disabled permission.
            if (null == missingPermissionDialog || !missingPermissionDialog.isShowing()) {
                missingPermissionDialog = new Dialog(this);
                missingPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                missingPermissionDialog.setContentView(R.layout.dialog_services_required);

                TextView txtDialogEnablePermission = missingPermissionDialog.findViewById(R.id.txtPermissionsDialogEnable);
                // The text is the enable label followed by the service label; Locale.ENGLISH fixes
                // only the formatting, not the language of the resources.
                txtDialogEnablePermission.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), missingPermissionName));
                missingPermissionDialog.findViewById(R.id.btnPermissionsDialogEnable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        missingPermissionDialog.dismiss();
                        // wantToStart is set before dispatching, so the result callbacks reached
                        // from the handlers continue the start flow.
                        wantToStart = true;

                        // Matching is by localized label; any value other than bluetooth or
                        // location falls through to the Wi-Fi toggle.
                        if (missingPermissionName.equals(getString(R.string.bluetooth))) {
                            onBluetoothClick();
                        } else if (missingPermissionName.equals(getString(R.string.location))) {
                            onLocationClick();
                        } else {
                            onWifiClick();
                        }
                    }
                });
                missingPermissionDialog.findViewById(R.id.txtPermissionsDialogNotNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        missingPermissionDialog.dismiss();
                        // "Not now" skips enabling but still runs closePermissionsScreen, so the
                        // user can proceed without the service.
                        closePermissionsScreen();
                    }
                });
                missingPermissionDialog.show();
            }
        }
    }

    private void closePermissionsScreen() {
        // Reads the original extras again; the key and default match
        // paramStartedFromLauncherScreen, so the outcome is the same.
        Bundle startBundle = getIntent().getExtras();
        if (null != startBundle && startBundle.getBoolean("startedFromLauncherScreen", false)) {
            // Blocks only when the checkbox is required, a policy exists and no consent is stored.
            // The snackbar wording depends on whether venue terms text exists.
            if (isCheckboxRequired && hasPrivacyPolicyOrTerms && !App.helper().hasPrivacyPolicyConsent()) {
                if (termsOfUseAndPrivacyPolicy == null) {
                    Snackbar.make(getRootView(), getString(R.string.need_to_agree_to_privacy_policy), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(getRootView(), getString(R.string.need_to_agree_to_privacy_policy_and_terms), Snackbar.LENGTH_LONG).show();
                }
            } else {
                startCampusSelectionActivity();
            }
        } else {
            // When not opened from the launcher, finishing simply returns to the caller.
            finish();
        }
    }

    /**
     * Updates the Bluetooth button with a small delay,
     * so that a newly applied state is shown.
     */
    private void updateBluetoothButtonState() {
        // new Handler() binds to the calling thread's looper, the main thread here. Every call
        // posts its own runnable, so rapid calls repaint several times.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isBluetoothPermissionGranted = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH);
                // The tile is on only when the adapter is enabled and the BLUETOOTH permission is
                // held.
                boolean isBluetoothButtonOn = SysHelper.isBluetoothEnabled() && isBluetoothPermissionGranted;
                View layoutBluetooth = findViewById(R.id.layoutPermissionsBluetooth);
                ImageView ivBluetoothIcon = findViewById(R.id.imgPermissionsBluetooth);
                TextView txtBluetooth = findViewById(R.id.txtPermissionsBluetooth);

                if (isBluetoothButtonOn) {
                    layoutBluetooth.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_on));
                    ivBluetoothIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_bluetooth_on));
                    findViewById(R.id.imgPermissionsBluetoothEnabled).setVisibility(View.VISIBLE);
                    txtBluetooth.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.bluetooth), getString(R.string.enabled)));
                    txtBluetooth.setTextColor(getResources().getColor(R.color.white));
                } else {
                    layoutBluetooth.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_off));
                    ivBluetoothIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_bluetooth_off));
                    findViewById(R.id.imgPermissionsBluetoothEnabled).setVisibility(View.INVISIBLE);
                    txtBluetooth.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), getString(R.string.bluetooth)));
                    txtBluetooth.setTextColor(getResources().getColor(R.color.app_color_btn_permissions));
                    // Only the off branch writes the label. initViews posts the Bluetooth and
                    // location repaints with the same delay, in that order, so when both services
                    // are off the location label runs last and wins.
                    missingPermissionName = getString(R.string.bluetooth);
                }
            }
        }, 500);
    }

    /**
     * Updates the Location button with a small delay,
     * so that a newly applied state is shown.
     */
    private void updateLocationButtonState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasCoarseLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean hasFineLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                // Either coarse or fine permission counts as having location permission.
                boolean hasLocationPermission = hasCoarseLocationPermission || hasFineLocationPermission;
                boolean locationEnabled = SysHelper.isLocationEnabled(getApplicationContext()) && hasLocationPermission;

                View layoutLocation = findViewById(R.id.layoutPermissionsLocation);
                ImageView ivLocationIcon = findViewById(R.id.imgPermissionsLocation);
                TextView txtLocation = findViewById(R.id.txtPermissionsLocation);

                // The in-app switch forces the tile off even when system location and permission
                // are both on.
                if (locationEnabled && !locationManuallyDisabled) {
                    layoutLocation.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_on));
                    ivLocationIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_location_on));
                    findViewById(R.id.imgPermissionsLocationEnabled).setVisibility(View.VISIBLE);
                    txtLocation.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.location), getString(R.string.enabled)));
                    txtLocation.setTextColor(getResources().getColor(R.color.white));
                } else {
                    layoutLocation.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_off));
                    ivLocationIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_location_off));
                    findViewById(R.id.imgPermissionsLocationEnabled).setVisibility(View.INVISIBLE);
                    txtLocation.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), getString(R.string.location)));
                    txtLocation.setTextColor(getResources().getColor(R.color.app_color_btn_permissions));
                    missingPermissionName = getString(R.string.location);
                }
            }
        }, 500);
    }

    private void updateWifiButtonState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Wi-Fi repaint never writes missingPermissionName, so the dialog reaches
                // Wi-Fi only through its fallback branch.
                boolean wiFiEnabled = SysHelper.isWiFiEnabled(getApplicationContext());

                View layoutWiFi = findViewById(R.id.layoutPermissionsWifi);
                ImageView ivWiFi = findViewById(R.id.imgPermissionsWifi);
                TextView txtWiFi = findViewById(R.id.txtPermissionsWifi);

                if (wiFiEnabled) {
                    layoutWiFi.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_on));
                    ivWiFi.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_wifi_on));
                    findViewById(R.id.imgPermissionsWifiEnabled).setVisibility(View.VISIBLE);
                    txtWiFi.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.wifi), getString(R.string.enabled)));
                    txtWiFi.setTextColor(getResources().getColor(R.color.white));
                } else {
                    layoutWiFi.setBackground(getResources().getDrawable(R.drawable.app_btn_permissions_off));
                    ivWiFi.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_wifi_off));
                    findViewById(R.id.imgPermissionsWifiEnabled).setVisibility(View.INVISIBLE);
                    txtWiFi.setText(String.format(Locale.ENGLISH, "%s %s", getString(R.string.enable), getString(R.string.wifi)));
                    txtWiFi.setTextColor(getResources().getColor(R.color.app_color_btn_permissions));
                }
            }
        }, 500);
    }

    private void onBluetoothClick() {
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth hardware.
        if (null == bta) {
            //Bluetooth not available, keep it disabled.
            String msg = SysHelper.isEmulator() ? "Bluetooth is not available on emulator." : getString(R.string.bluetooth_not_available);
            Snackbar.make(getRootView(), msg, Snackbar.LENGTH_SHORT).show();
        } else {
            //Enable or disable Bluetooth based on current state
            //Disable Bluetooth if it is enabled
            if (!bta.isEnabled()) {
                displayBluetoothEnableRequest();
            } else {
                bta.disable();
            }
        }

        // Queued repaint for this click; onActivityResult and focus changes queue further ones.
        updateBluetoothButtonState();
    }

    private void displayBluetoothEnableRequest() {
        Log.w("MEDINAV_SDK", "Asking user to enable Bluetooth...");

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Bluetooth result always repaints, but continues the start flow only when the user
        // accepted and wantToStart is set.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            updateBluetoothButtonState();

            if (resultCode == RESULT_OK) {
                if (wantToStart) {
                    // The label is refreshed before onStartClick, so a dialog that is still needed
                    // names the next service off rather than the one just enabled.
                    updateMissingPermissionName();
                    onStartClick();
                }
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            // Returning from the location settings dialog clears the in-app switch whatever the
            // result code.
            locationManuallyDisabled = false;
            updateLocationButtonState();

            if (resultCode == RESULT_OK) {
                boolean hasCoarseLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean hasFineLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                boolean hasLocationPermission = hasCoarseLocationPermission || hasFineLocationPermission;

                // Settings are now on but the runtime permission is missing, so a permission
                // request is chained; start then continues from onRequestPermissionsResult.
                if (!hasLocationPermission) {
                    displayLocationPermissionsRequest();
                } else if (wantToStart) {
                    updateMissingPermissionName();
                    onStartClick();
                }
            }
        }
    }

    private void onLocationClick() {
        boolean hasCoarseLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasFineLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasLocationPermission = hasCoarseLocationPermission || hasFineLocationPermission;

        boolean isLocationSystemEnabled = SysHelper.isLocationEnabled(this);

        // Three steps in order: system location off leads to the settings dialog, a missing
        // permission leads to the runtime request, and with both in place the tap flips the in-app
        // switch.
        if (!isLocationSystemEnabled) {
            displayLocationSettingsEnableRequest(this);
        } else {
            //System location settings are enabled, so we might deal with permissions.
            //First ask for permission if not granted
            if (!hasLocationPermission) {
                displayLocationPermissionsRequest();
            } else {
                //We have permission, but we can have disabled location for entire app.
                locationManuallyDisabled = !locationManuallyDisabled;
                updateLocationButtonState();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks the real permission state instead of grantResults, so granting either coarse or
        // fine is enough.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            boolean hasCoarseLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean hasFineLocationPermission = SysHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            boolean hasLocationPermission = hasCoarseLocationPermission || hasFineLocationPermission;

            if (!hasLocationPermission) {
                // The toast uses the application context from App.get().
                Toast.makeText(App.get(), getString(R.string.app_require_permission_to_run), Toast.LENGTH_LONG).show();
            } else {
                locationManuallyDisabled = false;
                if (wantToStart) {
                    updateMissingPermissionName();
                    onStartClick();
                }
            }

            // Repaints in both outcomes.
            updateLocationButtonState();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void displayLocationPermissionsRequest() {
        // Asks for coarse and fine together; the answer arrives in onRequestPermissionsResult with
        // PERMISSIONS_REQUEST_LOCATION.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_LOCATION);
    }

    private void displayLocationSettingsEnableRequest(final Activity activity) {
        Log.d(this.getClass().getSimpleName(), "Asking user to enable location services...");

        // A new client is built and connected on each call, then disconnected in the result
        // callback.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // Describes the request whose settings are checked: high accuracy, a 10 s interval and a 5
        // s fastest interval.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                // Disconnecting first releases the client for every status code, including ones
                // the switch ignores.
                googleApiClient.disconnect();
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("MEDINAV_SDK", "All location settings are satisfied.");

                        // SUCCESS only repaints; it does not request permission or continue the
                        // start flow.
                        updateLocationButtonState();
                        break;

                    // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("MEDINAV_SDK", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("MEDINAV_SDK", "PendingIntent unable to execute request.");
                        }
                        break;

                    // Location settings are not satisfied. However, we have no way to fix the
                    // settings so we won't show the dialog.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("MEDINAV_SDK", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        // Any other status code leaves the switch with no action.
                        break;
                }
            }
        });
    }

    /**
     * Toggles WiFi; after enabling it, continues the start flow if the user asked for it.
     */
    private void onWifiClick() {
        // Toggles Wi-Fi. Only enabling continues the start flow, and only when wantToStart is set;
        // disabling never does.
        if (SysHelper.isWiFiEnabled(this)) {
            SysHelper.disableWiFi(this);
        } else {
            SysHelper.enableWiFi(this);
            if (wantToStart) {
                updateMissingPermissionName();
                onStartClick();
            }
        }

        updateWifiButtonState();
    }

    private void startCampusSelectionActivity() {
        // Location tracking is restarted before moving on to campus selection.
        App.helper().restartLocationTracking();

        // The target class is looked up from App.factory() by key, not referenced directly.
        Class<?> clsTarget = App.factory().get(BaseClassFactory.CLASS_CAMPUS_SELECTION_ACTIVITY);

        Intent intent = new Intent(this, clsTarget);
        intent.putExtra("startedFromLauncherScreen", paramStartedFromLauncherScreen);
        if (null != App.ui().getGeneral()) {
            intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());
        }
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target, and
        // finish removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the missing permission name to the next disabled service.
     */
    private void updateMissingPermissionName() {
        SysHelper.isWiFiEnabled(this);
        boolean isBTAvailable = SysHelper.isBluetoothEnabled();

        // Bluetooth is checked before location. When both are on, the label keeps its previous
        // value.
        if (!isBTAvailable) {
            missingPermissionName = getString(R.string.bluetooth);
        } else if (!SysHelper.isLocationEnabled(this)) {
            missingPermissionName = getString(R.string.location);
        }
    }

    private void setTermsOfUseAndPrivacyPolicy() {
        MapDao mapDao = new MapDao();
        VenueConfig.PermissionScreen permissionScreen = null;

        // Venues are scanned in DAO order, and the first config that parses and has a
        // permission-screen section wins; null parse results are skipped.
        for (Venue venue : mapDao.getVenues()) {
            VenueConfig config = JsonUtils.jsonToObject(
                    new TypeToken<VenueConfig>() {
                    },
                    venue.getConfig()
            );

            if (config != null && config.getPermissionScreen() != null) {
                permissionScreen = config.getPermissionScreen();
                break;
            }
        }

        if (permissionScreen == null) {
            // With no section, every default stays: checkbox required and
            // termsOfUseAndPrivacyPolicy null.
            Log.e(TAG, "getTermsOfUseAndPrivacyPolicy - No Permission Screen found on mod_venue.config. Check database");

            return;
        }

        // Taken even when terms or privacy is missing below; the fixed privacy text is then used
        // with this checkbox setting.
        isCheckboxRequired = permissionScreen.isCheckboxRequire();

        if (permissionScreen.getTerms() == null || permissionScreen.getPrivacy() == null) {
            Log.e(TAG, "getTermsOfUseAndPrivacyPolicy - Either Terms or Privacy is invalid on mod_venue.config. Check database");

            return;
        }

        String termsOfUseUrl = permissionScreen.getTerms().getValue();
        String termsOfUseText = permissionScreen.getTerms().getText();
        String privacyPolicyUrl = permissionScreen.getPrivacy().getValue();
        String privacyPolicyText = permissionScreen.getPrivacy().getText();

        String str = permissionScreen.getFormat();
        str = str.replace("%terms", termsOfUseText);
        str = str.replace("%privacy", privacyPolicyText);

        // The spans are built on the substituted text, so link positions are found in the visible
        // string.
        setSpannableActions(
                str,
                termsOfUseText,
                termsOfUseUrl,
                privacyPolicyText,
                privacyPolicyUrl
        );

        // The same substitution is repeated to store the plain text; its non-null value switches
        // initViews and closePermissionsScreen to venue mode.
        str = permissionScreen.getFormat();
        str = str.replace("%terms", termsOfUseText);
        str = str.replace("%privacy", privacyPolicyText);

        termsOfUseAndPrivacyPolicy = str;
    }

    private void setSpannableActions(
            String str,
            final String termsOfUseFinalText,
            final String termsOfUseURL,
            final String privacyPolicyFinalText,
            final String privacyPolicyURL) {

        // One Intent and one Bundle are shared by both spans. Each click overwrites "url" and the
        // toolbar title before starting, so the last tapped link is the one that opens.
        final Intent i = new Intent(getBaseContext(), WebViewActivity.class);
        final Bundle bundle = new Bundle();

        ClickableSpan termsOfUseSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                bundle.putSerializable("url", termsOfUseURL);
                i.putExtra(ContainerActivity.getBundleTag(), bundle);
                i.putExtra(ContainerActivity.getToolbarTitleTag(), termsOfUseFinalText);
                startActivity(i);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                bundle.putSerializable("url", privacyPolicyURL);
                i.putExtra(ContainerActivity.getBundleTag(), bundle);
                i.putExtra(ContainerActivity.getToolbarTitleTag(), privacyPolicyFinalText);
                startActivity(i);
            }
        };

        spannableString = new SpannableString(str);

        int startIndexOfLink = str.indexOf(termsOfUseFinalText);
        int endIndexOfLink = startIndexOfLink + termsOfUseFinalText.length();

        spannableString.setSpan(termsOfUseSpan, startIndexOfLink, endIndexOfLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The privacy link is located independently by the first occurrence of its own text.
        startIndexOfLink = str.indexOf(privacyPolicyFinalText);
        endIndexOfLink = startIndexOfLink + privacyPolicyFinalText.length();

        spannableString.setSpan(privacyPolicySpan, startIndexOfLink, endIndexOfLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
