package epic.mychart.android.library.springboard;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The library's features as the springboard lists them, with the names their screens take as
 * titles.
 */
public enum SpringboardItem {
    APPOINTMENTS_LIST(R.string.wp_futappt_appointments),
    QUESTIONNAIRES(R.string.wp_futappt_questionnaires),
    MESSAGES_LIST(R.string.wp_springboard_messages),
    ONMYWAY(R.string.wp_onmyway_title),
    FAMILY_ACCESS(R.string.wp_family_access_title);

    private final int mNameResource;

    SpringboardItem(int nameResource) {
        mNameResource = nameResource;
    }

    public String getName(Context context) {
        return context.getString(mNameResource);
    }

    /**
     * @return Whether the signed-in user may use the feature: they hold its security point.
     */
    public boolean isFeatureEnabled() {
        IPEUser user = SessionUtil.getCurrentUser();
        return user != null && user.hasSecurityPoint(name());
    }
}
