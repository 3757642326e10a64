package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The organisations saved on this device: those the login screen shows a card for.
 */
public final class SavedOrganizations {

    private SavedOrganizations() {
    }

    /**
     * @return The saved organisations' IDs, in a new list the caller may add to.
     */
    public static List<String> getOrgIds() {
        List<String> orgIds = new ArrayList<>();
        IMyChartRefComponentAPI refApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refApi != null && MyChartManager.applicationContext != null) {
            refApi.loadAllPhonebookEntries(MyChartManager.applicationContext, entries -> {
                for (IPEPhonebookEntry entry : entries) {
                    orgIds.add(entry.getOrgId());
                }
            });
        }
        return orgIds;
    }
}
