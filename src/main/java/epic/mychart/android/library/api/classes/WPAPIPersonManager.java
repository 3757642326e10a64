/*
 * Exposes a static facade for reading and personalizing the people on the account: listing them,
 * switching the active one, and setting each person's color, nickname and photo. Every entry point
 * except getAvailableColors first requires homepage access to be allowed. The setters also check
 * the feature flags through the canSet methods and report rejections through the listener instead
 * of returning a value. Each setter builds a PersonalPreferences for one person and sends it to
 * the server through PersonalizeHelper. It saves the preferences locally and reports success only
 * from the success callback; a null listener simply receives no result.
 */
package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPPersonManagerListener;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.general.PatientAccount;
import epic.mychart.android.library.personalize.PersonalPreferences;
import epic.mychart.android.library.personalize.PersonalizeHelper;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPAPIPersonManager {
    private WPAPIPersonManager() {}

    /**
     * Null-safe dispatch of a color result, where a null error means success; the nickname and
     * photo helpers below follow the same pattern.
     */
    private static void notifyColorResult(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        if (listener != null) {
            listener.onColorSetForPerson(person, error);
        }
    }

    private static void notifyNicknameResult(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        if (listener != null) {
            listener.onNicknameSetForPerson(person, error);
        }
    }

    private static void notifyPhotoResult(IWPPersonManagerListener listener, IWPPerson person, WPAPIError error) {
        if (listener != null) {
            listener.onPhotoSetForPerson(person, error);
        }
    }

    /**
     * Colors and nicknames share the same gate: homepage access plus the PERSONALIZE feature for
     * the current user.
     */
    public static boolean canSetColors() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        return FeatureAccess.isFeatureEnabled("PERSONALIZE", FeatureAccess.getCurrentUser());
    }

    public static boolean canSetNicknames() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        return FeatureAccess.isFeatureEnabled("PERSONALIZE", FeatureAccess.getCurrentUser());
    }

    /**
     * Photos need both PERSONALIZE and PHOTOUPLOAD, so missing either feature returns false.
     */
    public static boolean canSetPhotos() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        boolean hasPersonalize = FeatureAccess.isFeatureEnabled("PERSONALIZE", FeatureAccess.getCurrentUser());
        boolean hasPhotoUpload = FeatureAccess.isFeatureEnabled("PHOTOUPLOAD", FeatureAccess.getCurrentUser());
        return hasPersonalize && hasPhotoUpload;
    }

    /**
     * Unlike the other public methods, this performs no homepage access check.
     */
    public static int[] getAvailableColors(Context context) {
        return WebServer.currentServer.getColorSource().getAvailableColors(context);
    }

    /**
     * Returns null when access is denied, so callers must handle null before using the person.
     */
    public static IWPPerson getCurrentPerson() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return (IWPPerson) FeatureAccess.getCurrentPerson();
    }

    /**
     * Returns null rather than an empty list when access is denied; otherwise it returns a new
     * list, so changing it does not alter the person manager's own list.
     */
    public static List<IWPPerson> getPersonList() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        List<IWPPerson> retList = new ArrayList<>();
        for (IPEPerson person : FeatureAccess.getPersonManager().getPersonList()) {
            retList.add((IWPPerson) person);
        }
        return retList;
    }

    /**
     * A failed access check or an unknown color is reported to the listener right away; otherwise
     * the outcome arrives only through the server callback.
     */
    public static void setColor(Context context, int color, IWPPerson person, IWPPersonManagerListener listener) {
        if (!canSetColors()) {
            notifyColorResult(listener, person, new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            return;
        }

        // The color source turns the given color into the value to store; a result of 0 is treated
        // as unrecognized and rejected before any request is made.
        int colorValue = WebServer.currentServer.getColorSource().getColorValue(context, color);
        if (colorValue == 0) {
            notifyColorResult(listener, person, new WPAPIError("Invalid color", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        preferences.setColor(Integer.valueOf(colorValue));
        // Only this one person's preferences are sent, wrapped as a single-element list.
        PersonalizeHelper.instance.savePreferences(Collections.singletonList(preferences), new PersonalizeHelper.PreferencesUpdateCallback() {
            @Override
            public void onSuccess() {
                // Preferences are saved locally only after the server accepts them, so a failed
                // request leaves the stored values unchanged.
                preferences.save();
                notifyColorResult(listener, person, null);
            }

            @Override
            public void onFailure() {
                // The failure callback carries no detail, so every server failure maps to the same
                // generic error.
                WPAPIError error = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                notifyColorResult(listener, person, error);
            }
        });
    }

    /**
     * Does nothing when access is denied; with no listener or return value, the caller gets no
     * signal that the switch was skipped.
     */
    public static void setCurrentPerson(Context context, IWPPerson person) {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return;
        }
        // A person that is not an IWPPatient keeps index -1, which is passed to setActivePerson
        // unchanged.
        int idx = -1;
        if (person instanceof IWPPatient) {
            idx = PatientAccount.getPatientIndex((IWPPatient) person);
        }
        FeatureAccess.getPersonManagerAccess().setActivePerson(context, idx);
    }

    public static void setNickname(Context context, String nickname, IWPPerson person, IWPPersonManagerListener listener) {
        if (!canSetNicknames()) {
            notifyNicknameResult(listener, person, new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            return;
        }

        // Only lengths over 20 are rejected, so exactly 20 characters passes; a null nickname
        // skips this check and is passed to setNickname.
        if (nickname != null && nickname.length() > 20) {
            notifyNicknameResult(listener, person, new WPAPIError("Nickname too long", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        preferences.setNickname(nickname);
        PersonalizeHelper.instance.savePreferences(Collections.singletonList(preferences), new PersonalizeHelper.PreferencesUpdateCallback() {
            @Override
            public void onSuccess() {
                preferences.save();
                notifyNicknameResult(listener, person, null);
            }

            @Override
            public void onFailure() {
                WPAPIError error = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                notifyNicknameResult(listener, person, error);
            }
        });
    }

    public static void setPhoto(Context context, Bitmap photo, IWPPerson person, IWPPersonManagerListener listener) {
        if (!canSetPhotos()) {
            notifyPhotoResult(listener, person, new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            return;
        }

        PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        // A null photo clears the stored photo instead of being rejected, so passing null is how a
        // caller removes it.
        if (photo != null) {
            preferences.setPhoto(photo);
        } else {
            preferences.clearPhoto();
        }
        PersonalizeHelper.instance.savePreferences(Collections.singletonList(preferences), new PersonalizeHelper.PreferencesUpdateCallback() {
            @Override
            public void onSuccess() {
                preferences.save();
                notifyPhotoResult(listener, person, null);
            }

            @Override
            public void onFailure() {
                WPAPIError error = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                notifyPhotoResult(listener, person, error);
            }
        });
    }
}
