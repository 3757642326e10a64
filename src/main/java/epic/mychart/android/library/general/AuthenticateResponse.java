package epic.mychart.android.library.general;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.prelogin.LoginStatus;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to a login: its status, and the security points, features and capabilities
 * that the session has, grouped by category.
 */
public class AuthenticateResponse implements IXmlParsable {
    private LoginStatus.LoginStatusCode statusCode = LoginStatus.LoginStatusCode.Unknown;

    public LoginStatus.LoginStatusCode getStatusCode() {
        return statusCode;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equals("LoginStatus")) {
                statusCode = ResponseParser.enumValue(LoginStatus.LoginStatusCode.class, parser.nextText(), LoginStatus.LoginStatusCode.Unknown);
            }
            eventType = parser.next();
        }
    }

    /**
     * Capabilities the server reports.
     */
    public enum Capability {
        MO_DIRECT_URL,
        XORG_TASKS,
        XORG_TELEHEALTH
    }

    /**
     * Clinical security points.
     */
    public enum ClinicalCategory {
        CLINICAL_INFO,
        PATIENT_FRIENDLY_NAME,
        PROVIDER_PHOTOS,
        TEST_RESULTS_LIST
    }

    /**
     * Encounter security points.
     */
    public enum EncounterCategory {
        EDUCATION,
        ENCOUNTERSPECIFIC_MEDICATIONS,
        ENCOUNTER_PROBLEM_LIST,
        HAPPENING_SOON,
        MO_DIRECT_URL,
        MYC3_NOTIFICATION_SETTINGS,
        MYCVC_TIMEZONE_CUSTOMIZATION,
        NPP_MOBILE_OPTIMIZED_JUMP,
        TREATMENT_TEAM
    }

    /**
     * Features the server reports as enabled.
     */
    public enum Feature {
        PROVIDER_PHOTOS,
        PushNotificationDeepLink
    }

    /**
     * Flowsheet security points.
     */
    public enum FlowsheetCategory {
        PatientEnteredFlowsheets
    }

    /**
     * Homepage security points.
     */
    public enum HomePageCategory {
        HMScheduling,
        HomePage,
        MYC3_TASK_TYPE_NOTIFICATIONS,
        PANEL_APPOINTMENTS,
        Patient_Created_Task,
        TODO_PROGRESS,
        TREATMENT_TEAM,
        TwoFactorOptIn,
        UseHomePage
    }

    /**
     * Mobile security points.
     */
    public enum MobileCategory {
        BRANDING_PATHS_LOOKUP,
        COVID_STATUS,
        EXPLORE_MORE_AUDITING,
        MO_MESSAGES,
        MO_SHORTCUT_PERSONALIZATION,
        MO_TO_DO_CHANGE_DETAILS,
        TO_DO_PERSISTENT_QUESTIONNAIRES
    }

    /**
     * Features of the server itself.
     */
    public enum ServerFeature {
        CheckMessageReply
    }

    /**
     * Service security points.
     */
    public enum ServiceCategory {
        CARETEAM_SCHEDULING,
        EXTERNALBILLINGPAGE,
        H2G_ENABLED,
        MARK_HMTOPIC_COMPLETE,
        MED_LEVEL_COMMENTS,
        MYC3_PERSONALIZATION,
        PASSWORD_SERVICES,
        SHARE_EVERYWHERE,
        TODO
    }

    /**
     * To Do security points.
     */
    public enum ToDoCategory {
        HOW_TO_VIDEOS,
        HP_REMOVE_FUN_ICONS,
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS,
        UPCOMING_ORDERS
    }

    /**
     * Web security points.
     */
    public enum WebCategory {
        MobileOptimizedWeb
    }
}
