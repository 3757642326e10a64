package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPatient;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.messages.MessagesActivity;

import java.util.Collections;

/**
 * Opens the MyChart messages for the hosting application.
 */
public final class WPAPIMessages {

    private WPAPIMessages() {
    }

    /**
     * @return Whether a message may be opened: only by a fully signed-in user, for an active
     * patient who holds the organisation's MESSAGING security point.
     */
    public static WPAPIAccessResult accessResultForMessageDetails() {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        IPEPatient patient = FeatureAccess.getCurrentPatient();
        return patient != null && patient.hasSecurityPoint("MESSAGING")
                ? WPAPIAccessResult.ACCESS_ALLOWED : WPAPIAccessResult.MISSING_SECURITY;
    }

    /**
     * @return An Intent for the messages screen showing the message, as the messages deep link
     * (epichttp://messages?mid=ID) opens it; null when no component opens screens.
     */
    public static Intent makeMessageDetailsIntent(Context context, String messageId) {
        return WPAPIActivity.makeIntentForActivity(DeepLinkRouter.buildDeepLink("messages",
                Collections.singletonMap(MessagesActivity.MID_PARAM, messageId)), context);
    }
}
