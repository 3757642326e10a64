package epic.mychart.android.library.general;

import android.content.Context;

import java.util.Map;

/**
 * Appointment texts an organisation may word for itself: each type names a string resource of the
 * same name; "{name}" placeholders in it are filled from the parameters.
 */
public final class CustomStrings {

    public enum StringType {
        CANNOT_JOIN_VIDEO_VISIT_MESSAGE,
        ECHECKIN,
        ECHECKIN_COMPLETE,
        ECHECKIN_COMPLETE_DETAILS,
        ECHECKIN_FOR_INPATIENT,
        ED_SELF_REGISTRATION,
        EVISIT_INSTRUCTION_MESSAGE,
        EVISIT_SUBMITTED_MESSAGE,
        EVISIT_TITLE,
        EVISIT_UNDER_REVIEW_MESSAGE,
        NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE,
        POSTARRIVAL_ECHECKIN,
        RESCHEDULE_INSTRUCTIONS
    }

    private CustomStrings() {
    }

    public static String getCustomString(Context context, StringType type) {
        int id = context.getResources().getIdentifier(type.name(), "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getCustomString(Context context, StringType type, Map<String, String> params) {
        String text = getCustomString(context, type);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                text = text.replace("{" + param.getKey() + "}", param.getValue() == null ? "" : param.getValue());
            }
        }
        return text;
    }
}
