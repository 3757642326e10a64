package epic.mychart.android.library.externalaccounts.shared.supportclasses;

import android.content.Context;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap;

/**
 * Keeps, on the device, which organisation the app is linked to for connected health devices.
 */
public final class LinkedOrganizationStorage {
    private static final String PREFERENCES_NAME = "wp_linked_organization";
    private static final String KEY_ORG_ID = "orgId";

    private LinkedOrganizationStorage() {
    }

    /**
     * @return The linked organisation, or null when the app is linked to none.
     */
    public static LinkedOrganizationMap getMap() {
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return null;
        }
        String orgId = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ORG_ID, null);
        return orgId == null ? null : new LinkedOrganizationMap(orgId);
    }
}
