/*
 * Relays the outcomes of a permission request to ArrivalPermissionsFragment.
 */
package epic.mychart.android.library.location.arrival;

import epic.mychart.android.library.utilities.PermissionUtil;

class MonitoringListener implements PermissionUtil.PermissionState
{
    MonitoringListener(ArrivalPermissionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        // Granted, denied and permanently denied all end the request the same way: the flag is
        // cleared and the views are refreshed.
        fragment.isRequestingPermission = false;
        fragment.updateViews();
    }

    @Override
    public void onDenied() {
        fragment.isRequestingPermission = false;
        fragment.updateViews();
    }

    @Override
    public void onRationaleShown() {
        // A shown rationale does not end the request, so the flag stays set and the monitoring
        // state is updated instead.
        fragment.updateMonitoringState(true);
    }

    @Override
    public void onDeniedPermanently() {
        fragment.isRequestingPermission = false;
        fragment.updateViews();
    }

    final ArrivalPermissionsFragment fragment;
}
