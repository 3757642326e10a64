package epic.mychart.android.library.externalaccounts.shared.models;

/**
 * The organisation this app is linked to for connected health devices.
 */
public class LinkedOrganizationMap {
    private final String mOrgId;

    public LinkedOrganizationMap(String orgId) {
        mOrgId = orgId;
    }

    public String getOrgId() {
        return mOrgId;
    }
}
