/*
 * Reacts to system broadcasts by re-syncing background work. On boot, quick boot or package
 * replacement, it refreshes appointment arrival monitoring. In that case it also resyncs Bluetooth
 * devices when the app is linked to an organization and holds Bluetooth permission. When the
 * exact-alarm permission state changes, it refreshes monitoring only if alarms can now be
 * scheduled.
 */
package epic.mychart.android.library.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services.BluetoothDeviceService;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * A class to handle various device-level broadcast events
 */
public class DeviceEventHandler extends BroadcastReceiver {
    /**
     * Handle various broadcast intents
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Null input or a blank action leaves nothing to dispatch on, so the broadcast is ignored
        // instead of failing.
        if (context == null || intent == null) return;
        String action = intent.getAction();
        if (StringUtils.isNullOrWhiteSpace(action)) return;

        //handle sync of arrival monitors when the OS comes back from boot, quick boot, or APK update
        if ("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(action)
                || "android.intent.action.QUICKBOOT_POWERON".equalsIgnoreCase(action)
                || "android.intent.action.MY_PACKAGE_REPLACED".equalsIgnoreCase(action)) {
            // Action names are compared case-insensitively, and monitoring is refreshed before the
            // Bluetooth check so it runs even when no organization is linked.
            AppointmentArrivalMonitoringManager.refreshMonitoring(context);

            //also update the bluetooth device service
            LinkedOrganizationMap linkedOrgMap = LinkedOrganizationStorage.getMap();
            if (linkedOrgMap != null && PermissionUtil.checkPermission(context, PermissionGroup.BLUETOOTH_ALL)) {
                //this app is linked to an organization and has BLE permission
                BluetoothDeviceService.syncDevices(context, linkedOrgMap.getOrgId(), null);
            }
        } else if (StringUtils.isEqualIgnoreCase("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED", action)) {
            //handle this only if the user has now provided exact alarm permissions
            if (LocationUtil.canScheduleAlarms(context)) {
                // The broadcast alone does not trigger a refresh; monitoring is refreshed only
                // when exact alarms can actually be scheduled.
                AppointmentArrivalMonitoringManager.refreshMonitoring(context);
            }
        }
    }
}
