package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the feed request: what the device can still set up and what it shows, so that the
 * server picks the items that apply.
 */
public class FeedRequest {

    @SerializedName("CanSetUpPasscode")
    final boolean canSetUpPasscode;
    @SerializedName("CanSetUpFingerprint")
    final boolean canSetUpFingerprint;
    @SerializedName("MyChartNowContexts")
    final String myChartNowContexts;
    @SerializedName("AccountType")
    final String accountType;
    @SerializedName("MonitoredAppointmentCSN")
    final String monitoredAppointmentCsn;
    @SerializedName("NotificationsEnabled")
    final boolean notificationsEnabled;

    public FeedRequest(Context context, boolean canSetUpPasscode, boolean canSetUpFingerprint,
                       String myChartNowContexts, String accountType, String monitoredAppointmentCsn) {
        this.canSetUpPasscode = canSetUpPasscode;
        this.canSetUpFingerprint = canSetUpFingerprint;
        this.myChartNowContexts = myChartNowContexts;
        this.accountType = accountType;
        this.monitoredAppointmentCsn = monitoredAppointmentCsn;
        this.notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
