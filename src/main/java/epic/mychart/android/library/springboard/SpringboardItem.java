package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.PatientContext;

import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The library's features as the springboard lists them, with the names their screens take as
 * titles.
 */
public enum SpringboardItem {
    APPOINTMENTS_LIST(R.string.wp_futappt_appointments),
    QUESTIONNAIRES(R.string.wp_futappt_questionnaires),
    MESSAGES_LIST(R.string.wp_springboard_messages),
    TEST_RESULTS_LIST(R.string.wp_springboard_testresults),
    BILLING_ACCOUNTS_LIST(R.string.wp_springboard_billing),
    LETTERS(R.string.wp_springboard_letters),
    PREMIUM_BILLING(R.string.wp_springboard_premium_billing),
    ONMYWAY(R.string.wp_onmyway_title),
    FAMILY_ACCESS(R.string.wp_family_access_title),
    GENERIC_MO_JUMP(R.string.wp_generic_mo_jump_title);

    private final int mNameResource;

    SpringboardItem(int nameResource) {
        mNameResource = nameResource;
    }

    public String getName(Context context) {
        return context.getString(mNameResource);
    }

    /**
     * @return The feature's icon from the organisation's branding; null when the branding gives
     * none, and the library's own icon is used.
     */
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * @return An intent for the component screen of the feature for the patient; the screen shows
     * the fragment that the component registered for it, given with the extras added to the intent.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        if (this == GENERIC_MO_JUMP) {
            return ComponentActivity.makeIntent(context, new GenericMOJumpFragment());
        }
        return new Intent(context, ComponentActivity.class);
    }

    /**
     * @return Whether the signed-in organisation's server offers the feature to the user.
     */
    public boolean isServerSupported() {
        return SessionUtil.hasFeature(name());
    }

    /**
     * @return Whether the signed-in user may use the feature: they hold its security point.
     */
    public boolean isFeatureEnabled() {
        IPEUser user = SessionUtil.getCurrentUser();
        return user != null && user.hasSecurityPoint(name());
    }
}
