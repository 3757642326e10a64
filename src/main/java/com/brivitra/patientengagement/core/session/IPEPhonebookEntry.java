package com.brivitra.patientengagement.core.session;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;

import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralConfig;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;

/**
 * An organisation's entry in the phonebook: where its MyChart lives and under which website name.
 */
public interface IPEPhonebookEntry {

    /**
     * @return The base URL of the organisation's MyChart, without a trailing slash; the login
     * services append their paths to it.
     */
    String getUrl();

    String getWebsiteName();

    String getOrgId();

    /**
     * @return The organisation's identifier in the directory of organisations (its DXO id), or null.
     */
    @Nullable
    String getDxoId();

    /**
     * @return The organisation's health-system identifier (HSI), or null when it has none.
     */
    @Nullable
    default String getHsi() {
        return null;
    }

    /**
     * @return The logo shown on the organisation's login and terms screens, or null.
     */
    @Nullable
    String getOrgLoginLogoUrl();

    /**
     * @return How the organisation signs in through MyChart Central, or null when it doesn't.
     */
    @Nullable
    MyChartCentralConfig getCentralConfig();

    /**
     * Remembers the username to fill in at the next login.
     */
    void saveUsername(String username);

    /**
     * Remembers what a MyChart Central login used, under the DXO id it belongs to.
     */
    void saveCentralLoginInfo(@Nullable String dxoId, @Nullable MyChartCentralLoginInfo info);

    /**
     * Forgets every secondary login (passcode and biometric) set up on this device for the
     * organisation.
     */
    void removeSecondaryLogin(Context context);

    void removePasscodeLogin(Context context);

    void removeBiometricLogin(Context context);

    /**
     * @return The hosts (regular expressions) that the organisation's pre-login pages may load in
     * the app; an entry that names none has none.
     */
    default Collection<? extends String> getPreloginAllowedHosts() {
        return Collections.emptyList();
    }

    /**
     * @return The organisation's name, as its login card shows it.
     */
    String getOrganizationName();

    /**
     * @return The name the organisation gives the app.
     */
    String getMyChartBrandName();

    /**
     * @return The username remembered from the last login, empty when none is.
     */
    @Nullable
    String getSavedUsername();

    /**
     * Forgets the remembered username.
     */
    void deleteSavedUsername();

    /**
     * @return What the last MyChart Central login saved under the DXO id, or null.
     */
    @Nullable
    MyChartCentralLoginInfo getSavedCentralLoginInfo(@Nullable String dxoId);

    /**
     * @return True when a passcode login is set up on this device for the organisation.
     */
    boolean hasPasscodeSetUp();

    /**
     * @return True when a biometric login is set up on this device for the organisation.
     */
    boolean hasBiometricsSetUp(Context context);

    /**
     * @return True when the organisation lets its users sign in with a username and password.
     */
    default boolean isUsernamePasswordLoginAllowed() {
        return true;
    }

    /**
     * @return The organisation's page for signing in with a passkey of its own, or null.
     */
    @Nullable
    default String getLocalPasskeyLoginUrl() {
        return null;
    }

    /**
     * @return The organisation's help page, or null when it has none.
     */
    @Nullable
    default String getFaqUrl() {
        return null;
    }
}
