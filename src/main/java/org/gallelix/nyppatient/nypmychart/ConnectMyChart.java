/*
 * Reads the signed-in MyChart account and its linked people into UserInfo and PatientInfo objects,
 * and opens MyChart library screens on request. getUserInfo works only when the library reports
 * full authentication. It builds one PatientInfo per person and fills in photos through
 * getBase64StringPhoto, whose listener encodes each bitmap with convertToBase64. showChildScreen
 * waits two seconds on the main thread, maps a screen name to a library deep link, turns it into
 * an Intent and hands it to startAppIntent, which needs a current Activity. No state is kept
 * between calls; everything is read fresh from the library and NYPApplication.
 */
package org.gallelix.nyppatient.nypmychart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ConnectMyChart — reads the signed-in MyChart user and opens MyChart screens.
 */
public class ConnectMyChart  {


    /**
     * Logs the value under the tag "Echo" and returns it unchanged, so a caller can check the
     * round trip.
     */
    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }

    /**
     * Returns null unless the library status is FULLY_AUTHENTICATED, and also when any step
     * throws, because the catch swallows every Exception. Callers must treat null as either signed
     * out or failed.
     */
    public UserInfo getUserInfo(){
        try {
            if(WPAPIUserManager.getAuthenticationStatus().equals(WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)) {
                IWPPerson iwpUser = WPAPIPersonManager.getCurrentPerson();
                // If there is no current person, this call throws and the catch below turns that
                // into a null result.
                int userColor = iwpUser.getColor(NYPApplication.getAppContext());
                StringBuilder base64StringPhoto = new StringBuilder();
                PatientInfo userInfo = new PatientInfo(Objects.requireNonNull(iwpUser).getFullname(), iwpUser.getAccountId(), iwpUser.getNickname(), userColor);
                // The photo is filled in by a listener callback, so whether userInfo already holds
                // it when this method returns depends on when getPhoto calls back.
                getBase64StringPhoto(iwpUser, userInfo);
                base64StringPhoto.setLength(0);
                //Linked userInfo
                List<PatientInfo> patientInfos = new ArrayList<>();
                // Each person from the library's list becomes its own PatientInfo with its own
                // photo request; an empty list gives an empty patientInfos list, not null.
                for(IWPPerson iwpPerson : WPAPIPersonManager.getPersonList()){
                    int color = iwpPerson.getColor(NYPApplication.getAppContext());
                    PatientInfo patientInfo = new PatientInfo(iwpPerson.getFullname(), iwpPerson.getAccountId(), iwpPerson.getNickname(), color);
                    getBase64StringPhoto(iwpPerson, patientInfo);
                    patientInfos.add(patientInfo);
                    base64StringPhoto.setLength(0);
                }

                // The result pairs the signed-in user with the list built from the person list.
                return new UserInfo(userInfo, patientInfos);
            }
        } catch (Exception e) {
            //just send null for userInfo if there is an error
        }

        return null;
    }

    /**
     * Displays a screen by the given string after a delay.
     * 
     * The AccountSettings screen is only opened when biometric login is not enabled.
     *
     * @param screenType String representation of the screen
     */
    public void showChildScreen(final String screenType) {
        // A null or empty name is rejected here, before anything is scheduled, so no delayed task
        // runs for it.
        if (screenType == null || screenType.isEmpty()) {
            Log.w("ConnectMyChart", "showChildScreen called with null/empty screenType");
            return;
        }
        
        // The task is posted on the main looper, so the library calls and startActivity run on the
        // UI thread, after a fixed 2000 ms delay from this call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    IWPPerson currentPerson = WPAPIPersonManager.getCurrentPerson();
                    // -1 is the fallback for names that match no case, and it reaches the default
                    // of the second switch, which only logs. Names are matched exactly, so
                    // "AccountSettings" or "appointments" would also end up there.
                    int screenId = -1;
                    switch (screenType) {
                        case "Appointments":
                            screenId = 0;
                            break;
                        case "BillPay":
                            screenId = 3;
                            break;
                        case "BillSummary":
                            screenId = 4;
                            break;
                        case "ChangePassword":
                            screenId = 6;
                            break;
                        case "CareTeam":
                            screenId = 7;
                            break;
                        case "Messages":
                            screenId = 12;
                            break;
                        case "ContactVerification":
                            screenId = 9;
                            break;
                        case "EmailVerification":
                            screenId = 11;
                            break;
                        case "HealthSummary":
                            screenId = 10;
                            break;
                        case "AccountSetting":
                            screenId = 5;
                            break;
                        case "TestResults":
                            screenId = 8;
                            break;
                        case "RequestRefill":
                            screenId = 2;
                            break;
                        case "ToDo":
                            screenId = 13;
                            break;
                        case "ScheduleAppt":
                            screenId = 14;
                            break;
                        case "UrgentCare":
                            screenId = 1;
                            break;
                        default:
                            break;
                    }
    
                    Intent intent = null;
                    // Worked example: "BillSummary" gives 4 above, and this switch then builds an
                    // intent for the BillingSummary deep link with no per-person data.
                    switch (screenId) {
                        case 0:
                            // Appointment check-in
                            IWPAppointment appointment = WPAPIAppointmentLocationManager.getCurrentMonitoredAppointment(NYPApplication.getAppContext());
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.EcheckIn(
                                    appointment != null ? appointment.getCsn() : "", false).deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 1:
                            // Urgent Care
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.OnDemandVideoVisit("unknown").deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 2:
                            // Request Refill / Medications
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.Medications().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 3:
                            // Bill Pay 
                            if (currentPerson == null) {
                                Log.w("ConnectMyChart", "BillPay requested but currentUser is null");
                                return;
                            }
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.BillingPayment(currentPerson.getAccountId(), null).deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 4:
                            // Bill Summary
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.BillingSummary().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 5:
                            // Account Settings - only if Biometric is not enabled
                            if (!WPAPIAuthentication.isBiometricEnabled(NYPApplication.getAppContext())) {
                                    intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.AccountSettings().deepLinkUrl()), NYPApplication.getAppContext());
                            }

                            break;
                        case 6:
                            // Change Password
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.ChangePassword().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 7:
                            // Care Team
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.CareTeam().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 8:
                            // Test Results
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.TestResults().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 9:
                            // Contact Verification
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.ContactVerification().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 10:
                            // Health Summary
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.HealthSummary().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 11:
                            // Email Verification
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.EmailVerification().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 12:
                            // Messages
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.Messages().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 13:
                            // To Do
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.ToDo().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        case 14:
                            // Schedule Appt
                            intent = WPAPIActivity.makeIntentForActivity(Objects.requireNonNull(new WPAPIActivityIdentifier.Scheduling().deepLinkUrl()), NYPApplication.getAppContext());
                            break;
                        default:
                            Log.w("ConnectMyChart", "Unknown screenType: " + screenType);
                            break;
                    }

                    // A case that declined to build a screen leaves intent null, and nothing is
                    // launched.
                    if (intent != null) {
                        startAppIntent(intent);
                    }
                } catch (Exception e) {
                    // Failures in the library calls, or requireNonNull on a missing deep link URL,
                    // are logged here instead of escaping the main-thread task.
                    Log.e("ConnectMyChart", "Failed to show child screen for " + screenType, e);
                }
            }
        }, 2000);
    }

    /**
     * Starts the intent from whatever Activity NYPApplication reports as current; with no current
     * Activity the intent is dropped without a log.
     */
    private static void startAppIntent(Intent intent) {
        Activity activity = NYPApplication.getCurrentActivity();
        if (activity != null && intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Requests the person's photo from the library and, on success, stores its Base64 text on the
     * given PatientInfo; on failure the photo is left unset. The one-element array lets the
     * anonymous listener write a result, since captured locals must be effectively final.
     */
    private void getBase64StringPhoto(IWPPerson iwpUser, PatientInfo patientInfo){
        final String[] userPhoneBase64 = new String[1];
        iwpUser.getPhoto(NYPApplication.getAppContext(), true, new IWPPersonPhotoListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A null bitmap makes requireNonNull throw inside the callback, so setUserPhoto is
                // not reached.
                userPhoneBase64[0] = convertToBase64(Objects.requireNonNull(bitmap));
                patientInfo.setUserPhoto(userPhoneBase64[0]);
            }

            @Override
            public void onBitmapFailedToLoad() {

            }
        });
    }

    private String convertToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT breaks the text into lines and ends it with a newline, so consumers must
        // accept embedded line breaks.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
