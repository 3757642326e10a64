package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.Map;

/**
 * Texts an organisation may word for itself: each key names a string resource of the same name;
 * "{name}" placeholders in it are filled from the format arguments.
 */
public final class TextResolver {

    public enum TextKey {
        DETAILED_PUSH_DETAILS_APPOINTMENTS,
        DETAILED_PUSH_DETAILS_MESSAGES,
        DETAILED_PUSH_DETAILS_TEST_RESULTS,
        DETAILED_PUSH_DISCLAIMER,
        DirectCancelWorkflowPreText,
        ChangeDefaultPatient,
        ChooseDefaultPatient,
        ECheckIn,
        ECheckInForInpatient,
        EVisitTitle,
        ExpiredPasswordTitle,
        EmergencyPhoneNumber,
        ListSeparatorPrimary,
        MyDocuments,
        PasswordRequirements,
        PasswordResetTitle,
        PersonalizePhotoDisclaimer,
        RxRefillDetailsHeader,
        RxRefillNoAvailablePharmacies,
        SWITCH_PATIENTS,
        SelectPatientToView,
        SelectPatientToViewAccessibility,
        SwitchPatients,
        TestResults,
        TestResultsPostText,
        TestResultsPreText,
        GrantedPatientAccess;

        public static TextKey getStringType(IPEOrganization.OrganizationCustomString customString) {
            return valueOf(customString.name());
        }
    }

    private TextResolver() {
    }

    public static String getString(Context context, TextKey key) {
        int id = context.getResources().getIdentifier(key.name(), "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getText(Context context, TextKey key) {
        return getString(context, key);
    }

    public static String getString(Context context, TextKey key, Map<String, String> formatArgs) {
        String text = getString(context, key);
        if (formatArgs != null) {
            for (Map.Entry<String, String> arg : formatArgs.entrySet()) {
                text = text.replace("{" + arg.getKey() + "}", arg.getValue() == null ? "" : arg.getValue());
            }
        }
        return text;
    }
}
