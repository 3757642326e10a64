/*
 * Gives the header's organization label the icon of the changed organization value when that value
 * carries one.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

class OrganizationIconListener implements IPEChangeEventListener<FutureDetailsHeaderView, OrganizationInfo> {
    final FutureDetailsHeaderView headerView;

    OrganizationIconListener(FutureDetailsHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onChange(FutureDetailsHeaderView sender, OrganizationInfo oldValue, OrganizationInfo orgInfo) {
        // A null or icon-less value leaves the label's current icon as it is rather than clearing
        // it.
        if (orgInfo != null && orgInfo.hasIcon()) {
            sender.organizationLabel.setIcon(orgInfo);
        }
    }
}
