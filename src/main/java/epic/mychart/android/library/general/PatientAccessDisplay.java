package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Class for text display rules around patient access/refusal.
 */
public final class PatientAccessDisplay {

    /**
     * Returns the proxy-facing display name for this PatientAccess, falling back to
     * {@link PatientAccess#getName()} when it is blank.
     *
     * @return Proxy-facing display name.
     */
    public static String getDisplayName(PatientAccess access) {
        // A blank proxy name counts as absent, so whitespace-only names fall back to getName().
        String proxyName = access.getProxyDisplayName();
        if (!StringUtils.isNullOrWhiteSpace(proxyName)) {
            return proxyName;
        }
        return access.getName();
    }

    /**
     * Returns the refusal text for this PatientAccess, or an empty string if there is no refusal.
     *
     * @param nickname pass this param in case you want to use nickname. Otherwise the display name is used from the patientAccess object
     */
    public static String getRefusalText(Context context, PatientAccess access, boolean nickname) {
        // Returns an empty string rather than null, so callers can set the text directly.
        if (!access.isAccessRefused()) {
            return "";
        }

        String patientName;
        if (nickname){
            // The nickname is used as is, even when blank; only the non-nickname path falls back
            // to getName().
            patientName = access.getNickname();
        } else {
            patientName = !StringUtils.isNullOrWhiteSpace(access.getProxyDisplayName())
                    ? access.getProxyDisplayName()
                    : access.getName();
        }

        return context.getString(R.string.wp_patient_refusal_name,
                patientName, ViewTextUtil.getRefusalDetail(context, access));
    }
}
