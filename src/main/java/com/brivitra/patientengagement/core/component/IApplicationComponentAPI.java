package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.PELocale;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Interface defining what the hosting application offers the components: its context and
 * identity, the signed-in session and its idle timer.
 */
@Keep
public interface IApplicationComponentAPI extends IComponentAPI {

    Context getAppContext();

    /**
     * @return The kind of application this is; the library is the MyChart application.
     */
    default ApplicationType getApplicationType() {
        return ApplicationType.MyChart;
    }

    /**
     * @return The identifier the organisation's server knows this application by.
     */
    String getApplicationId();

    /**
     * @return The identifier of this installation, sent with every login.
     */
    String getDeviceUId();

    /**
     * @return The name of this device as the user knows it, sent with a new passkey.
     */
    String getDeviceName();

    /**
     * @return The application's name as the user sees it on the device.
     */
    String getAppDisplayName(Context context);

    /**
     * @return The locale the server is asked to answer in.
     */
    PELocale getCommandLocale();

    /**
     * @return The kind of token the session ticket is, which names the Authorization prefix.
     */
    TokenType getTokenTypeForSessionTicket();

    @Nullable
    UserContext getCurrentUserContext();

    @Nullable
    PatientContext getCurrentPatientContext();

    /**
     * Makes the person the one whose records the application shows.
     */
    void switchCurrentPerson(Context context, IPEPerson newPerson);

    /**
     * Logs the user out.
     */
    void logout(Context context);

    /**
     * Logs the user out to pick another organisation.
     */
    void switchOrg(Context context);

    /**
     * @return Whether the user is signed in with every login step done.
     */
    boolean isFullyAuthenticated();

    boolean shouldEnableLogoutButton();

    boolean isInternalBuild();

    /**
     * Restarts the idle timer; called on every user action.
     */
    void resetIdleTimer();

    void startIdleTimer();

    void stopIdleTimer();

    /**
     * Forgets whatever a failed or abandoned login left in the session.
     */
    void clearLoginSession(Context context);

    boolean isSelfSubmittedApp();

    /**
     * @return True for a branded app that its organisation did not submit itself.
     */
    boolean isEpicSubmittedApp();

    /**
     * @return True while no user is signed in, not even part way.
     */
    boolean isNotAuthenticated();

    boolean isBrandedApp();

    /**
     * @return The scheme of the links that open this app (its own deep links).
     */
    String getAppLaunchScheme(Context context);

    /**
     * @return True when the username of a login is not to be remembered for the next one.
     */
    boolean isSaveUsernameDisabled();

    boolean isAppReviewModeEnabled();

    /**
     * An application that offers no demo mode never has it on.
     */
    default boolean isDemoModeEnabled() {
        return false;
    }

    boolean isTestLibraryExpired();

    void applyStoredPreferredLocale(Context context, IPEPhonebookEntry phonebookEntry);

    /**
     * @return The application's own theme, used when no organisation's theme applies.
     */
    IPETheme getDefaultTheme();
}
