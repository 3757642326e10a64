package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralConfig;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.accountsettings.AccountSettings;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.BrandingTheme;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResourceColors;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StatusBarColorHelper;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UrlHelper;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A data object representing a web server hosting one or more organizations.
 */
public class WebServer implements IParcelable, IPEOrganization, IPETheme, IPEPhonebookEntry
{
    /**
     * The server of the signed-in session; null while no one is signed in.
     */
    public static WebServer currentServer;

    public static WebServer getCurrentServer() {
        return currentServer;
    }
    private static String overrideUrl;
    private String organizationId;
    private String imageHandle;
    private String brandLogoUrl;
    private String url;
    private String[] locations;
    private String locationsText; // raw, unsplit locations text as read
    private String country;
    private String loginIdLabel;
    private String loginPwLabel;
    private String signupUrl;
    private String passwordRecoveryUrl;
    private String usernameRecoveryUrl;
    private String loginUrl;
    private String organizationName;
    private String myChartBrandName;
    private String secondaryLoginDisabled;
    private Bitmap loginBanner;
    private Bitmap actionBarLogo;
    private Bitmap headerBackground;
    private Bitmap bannerBitmap;
    private String[] mnemonics = null;
    private String websiteName;
    private String samlLoginDomain;
    private HashMap<String, String> options = new HashMap<>();
    private Integer defaultColor;
    private ArrayList<String> allowedHosts;
    private ArrayList<String> allowedHostsList = new ArrayList<>();
    private boolean useNewHomepage = false;
    private boolean loadHomepageMenus = true;
    private String loginImageUrl = null;
    private int loginBgColor = 0;
    private int themeColor = 0;

    private ArrayList<String> samlCookiesToPersist = new ArrayList<>();

    /**
     * @return The web server url without its trailing slash, the base the login services append
     * their paths to.
     */
    @Override
    public String getUrl() {
        if (url != null && url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    @Override
    public String getOrgId() {
        return getOrganizationId();
    }

    /**
     * A web server read from the branding settings is not listed in the organisation directory, so
     * it has no DXO id.
     */
    @Override
    public String getDxoId() {
        return null;
    }

    @Override
    public String getOrgLoginLogoUrl() {
        return getBrandLogoUrl();
    }

    /**
     * A web server read from the branding settings signs in on its own, not through MyChart
     * Central.
     */
    @Override
    public MyChartCentralConfig getCentralConfig() {
        return null;
    }

    /**
     * Keeps the central username and passkey state per DXO id in the CookieStore; a null info
     * forgets them.
     */
    @Override
    public void saveCentralLoginInfo(String dxoId, MyChartCentralLoginInfo info) {
        if (dxoId == null) {
            return;
        }
        if (info == null) {
            CookieStore.remove("CentralLoginUsername" + dxoId);
            CookieStore.remove("CentralLoginPasskeyState" + dxoId);
            return;
        }
        CookieStore.putString("CentralLoginUsername" + dxoId, info.getCentralUsername());
        CookieStore.putString("CentralLoginPasskeyState" + dxoId, info.getPasskeyState().name());
    }

    /**
     * The central username and passkey state saveCentralLoginInfo kept under the DXO id; null when
     * nothing was saved.
     */
    @Override
    public MyChartCentralLoginInfo getSavedCentralLoginInfo(String dxoId) {
        String username = dxoId == null ? null : CookieStore.getString("CentralLoginUsername" + dxoId, null);
        if (username == null) {
            return null;
        }
        return new MyChartCentralLoginInfo(username, MyChartCentralLoginInfo.PasskeyState.valueOf(
                CookieStore.getString("CentralLoginPasskeyState" + dxoId, MyChartCentralLoginInfo.PasskeyState.NONE.name())));
    }

    @Override
    public boolean hasPasscodeSetUp() {
        return AccountSettings.isPasscodeEnabled(this);
    }

    @Override
    public boolean hasBiometricsSetUp(Context context) {
        return AccountSettings.isBiometricEnabled(context, this);
    }

    /**
     * An organisation that signs in through SAML has no username and password login.
     */
    @Override
    public boolean isUsernamePasswordLoginAllowed() {
        return !isSamlLogin(getOrgId());
    }

    /**
     * Clears the organisation's secondary login flags that AddDeviceService reads.
     */
    @Override
    public void removeSecondaryLogin(Context context) {
        removePasscodeLogin(context);
        removeBiometricLogin(context);
    }

    @Override
    public Collection<? extends String> getPreloginAllowedHosts() {
        return getAllowedHosts();
    }

    @Override
    public void removePasscodeLogin(Context context) {
        CookieStore.remove(getOrganizationId() + "isPasscodeEnabled");
    }

    @Override
    public void removeBiometricLogin(Context context) {
        CookieStore.remove(getOrganizationId() + "isTouchIdEnabled");
    }

    /**
     * Get the decoded url string of this object.
     * @return empty string, if the url string was null. Otherwise, return the decoded url.
     */
    public String getDecodedUrl()
    {
        return url != null ? UrlHelper.decode(url) : "";
    }

    /**
     * Indicates whether secondary login is disabled by the DISABLESECONDARYLOGIN option.
     *
     * @return true if the option is "1" or "true", false otherwise.
     */
    public boolean isSecondaryLoginDisabled() {
        if (secondaryLoginDisabled == null) {
            // The value is cached on first call, so later changes to options do not affect the
            // result.
            secondaryLoginDisabled = options.containsKey("DISABLESECONDARYLOGIN") ? options.get("DISABLESECONDARYLOGIN") : "false";
        }
        // Only "1" or a case-insensitive "true" counts as disabled. Any other value, including
        // "yes", leaves secondary login enabled.
        return (secondaryLoginDisabled.equals("1") || secondaryLoginDisabled.equalsIgnoreCase("true"));
    }

    /**
     * Gets the actual locations read from the xml response. The comma delimited text
     * has already been split at this point.
     *
     * @return The array of location values.
     */
    public String[] getLocations() {
        return this.locations;
    }

    /**
     * @return The locations as a list (the states of a US organisation), empty when the phonebook
     * names none.
     */
    public List<String> getStates() {
        return locations == null ? new ArrayList<>() : Arrays.asList(locations);
    }

    /**
     * @return True for a demonstration organisation of the phonebook (its DEMOSERVER option), which
     * demo mode adds to the saved organisations.
     */
    public boolean isDemoServer() {
        return Boolean.parseBoolean(getOptions().get("DEMOSERVER"));
    }

    /**
     * Sets the organization identifier.
     *
     * @param organizationId The organization identifier for this object.
     */
    private void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Gets the organization identifier for this object.
     *
     * @return The organization identifier for this object.
     */
    public String getOrganizationId() {
        return this.organizationId;
    }

    /**
     * Gets the image handle for this object.
     *
     * @return The image handle for this object.
     */
    public String getImageHandle() {
        return this.imageHandle;
    }

    /**
     * Private helper function. If the image handle is a relative path (starts with "./"), it will
     * convert it to the absolute path using the appropriate provided url.
     * @param imageHandle the relative path to convert to an absolute path
     */
    private void setImageHandle(String imageHandle) {
        this.imageHandle = resolveUrl(imageHandle);
    }

    /**
     * Gets the country for this object.
     *
     * @return The country for this object. If not set, return "US".
     */
    public String getCountry() {
        return !StringUtils.isNullOrWhiteSpace(this.country) ? this.country : "US";
    }

    /**
     * Set the country for this object
     *
     * @param country
     */
    private void setCountry(String country) {
        this.country = country;
    }

    /**
     * Gets the login ID label for this object.
     *
     * @param context application context used to get the fall back string.
     * @return The LoginIdLabel for this object. If not set, returns the fall back string.
     */
    public String getLoginIdLabel(Context context) {
        return !StringUtils.isNullOrWhiteSpace(this.loginIdLabel) ? this.loginIdLabel : context.getString(R.string.wp_login_username);
    }

    /**
     * Sets the LoginIdLabel for this object.
     *
     * @param loginIdLabel The LoginIdLabel for this object.
     */
    private void setLoginIdLabel(String loginIdLabel) {
        this.loginIdLabel = loginIdLabel;
    }

    /**
     * Gets the password label for this object.
     *
     * @return The password label for this object.
     */
    public String getPasswordLabel(Context context) {
        return !StringUtils.isNullOrWhiteSpace(this.loginPwLabel) ? this.loginPwLabel : context.getString(R.string.wp_login_password);
    }

    /**
     * Sets the login password label.
     *
     * @param loginPwLabel The loginPwLabel to set.
     */
    private void setLoginPwLabel(String loginPwLabel) {
        this.loginPwLabel = loginPwLabel;
    }

    /**
     * Gets an enum value that indicates the match level of this object to the matchWord passed in
     * as a parameter.
     *
     * @param matchWord Word to compare.
     * @return The match level.
     */
    public MatchLevel findMatch(String matchWord) {
        // Fields are checked in a fixed priority order: organization name, brand name, locations
        // text, then mnemonics. The first field with any match decides the level, even if a later
        // field would match better.
        MatchLevel result = matchTerms(matchWord, this.getOrganizationName());
        if (result != MatchLevel.NO_MATCH) {
            return result;
        }

        result = matchTerms(matchWord, this.getMyChartBrandName());
        if (result != MatchLevel.NO_MATCH) {
            return result;
        }

        result = matchTerms(matchWord, this.getLocationsText());
        if (result != MatchLevel.NO_MATCH) {
            return result;
        }

        // getMnemonics never returns null. With no MNEMONICS option it yields one empty string,
        // which matchTerms treats as NO_MATCH.
        for (String mnemonic : getMnemonics()) {
            result = matchTerms(matchWord, mnemonic);
            if (result != MatchLevel.NO_MATCH) {
                return result;
            }
        }
        return result;
    }

    /**
     * Matches the search word to see if and how it is contained within the search string.
     * Compares whole words and partial words before returning a match level of appropriate certainty.
     * Match must be within the list of full words being searched, not embedded, as the regex is written.
     * You can use special characters though.
     * @param searchTerm String that the list of words to search for will be matched against.
     * @param searchString List of words to search for. Words should be separated by just a space.
     *                     Words will be used as a full words, not partial. Special characters can be used.
     * @return The calculated match level
     */
    private static MatchLevel matchTerms(String searchTerm, String searchString) {
        if (StringUtil.isNullOrEmpty(searchTerm) || StringUtil.isNullOrEmpty(searchString)) {
            return MatchLevel.NO_MATCH;
        }

        // A multi-word term is first tried as a whole phrase, case-insensitively. For example
        // "north clinic" against "North Clinic Group" gives EXACT_MATCH. A single word skips this
        // and only gets word or partial levels.
        if ((searchTerm.split(" ")).length != 1 && searchString.toUpperCase(Locale.US).contains(searchTerm.toUpperCase(Locale.US))) {
            return MatchLevel.EXACT_MATCH;
        }

        // Each word is tried in turn, and the first word that hits decides the level. So a partial
        // hit on the first word returns PARTIAL_WORD_MATCH even if a later word would be a
        // full-word match.
        for (String term : searchTerm.toUpperCase(Locale.US).split(" ")) {
            // The term goes into the regex quoted, so special characters in the search text are
            // matched literally rather than taking effect as pattern syntax.
            if (Pattern.compile("(?i)\\b" + Pattern.quote(term) + "\\b").matcher(searchString).find()) {
                return MatchLevel.FULL_WORD_MATCH;
            }
            if (searchString.toUpperCase(Locale.US).contains(term)) {
                return MatchLevel.PARTIAL_WORD_MATCH;
            }
        }
        return MatchLevel.NO_MATCH;
    }

    /**
     * Create an instance of the default custom web server object.
     */
    public WebServer() {
    }

    /**
     * Create a webserver object.
     *
     * @param in Parcel from which to read the webserver object that is being created.
     */
    public WebServer(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them; any reorder here or
        // there shifts every later value. Bitmaps, colors, cached URLs and allowedHosts are not
        // parceled, so they are rebuilt lazily or left at defaults after unparceling.
        organizationId = in.readString();
        organizationName = in.readString();
        websiteName = in.readString();
        myChartBrandName = in.readString();
        url = in.readString();
        imageHandle = in.readString();
        loginIdLabel = in.readString();
        loginPwLabel = in.readString();
        setLocations(in.readString());
        options = (HashMap<String, String>)in.readSerializable();
        // Reads into the existing allowedHostsList, so the list built at field initialization is
        // filled rather than replaced.
        in.readStringList(allowedHostsList);
        // The array length must match the one written by writeToParcel (one element); a mismatch
        // makes readBooleanArray fail.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        this.useNewHomepage = booleans[0];
    }

    /**
     * Gets the login image url.
     * @return the login image URL
     */
    public String getLoginImageUrl(){
        // Cached on first call. LOGINIMAGEURL wins over the image handle, and either one is
        // resolved against a phonebook server if it is relative.
        if(loginImageUrl == null){
            loginImageUrl = getOptions().containsKey("LOGINIMAGEURL") ? getOptions().get("LOGINIMAGEURL") : getImageHandle();
            loginImageUrl = resolveUrl(loginImageUrl);
        }
        return loginImageUrl;
    }

    /**
     * Gets the WebServer's SSO login URL.
     *
     * @param context The context to use.
     *
     * @return The URL pointing to the WebServer's SSO login page.
     */
    public String getLoginUrl(Context context) {
        // The base URL is cached, but passcode parameters are applied on every call, so they
        // reflect the current device settings.
        if (loginUrl == null) {
            loginUrl = getOptions().containsKey("ANDROIDCUSTOMLOGIN") ? getOptions().get("ANDROIDCUSTOMLOGIN") : "";
            loginUrl = resolveUrl(loginUrl);
        }

        if (isSamlLogin(organizationId)) {
            return appendPasscodeParams(context, loginUrl);
        }

        return loginUrl;
    }

    /**
     * Helper method to append passcode and touchid values to the URL.
     * @param context The context to use
     * @param url The base Login URL
     * @return The Login URL with passcode and touchid values appended
     */
    private String appendPasscodeParams(Context context, String url){
        int passcode = AddDeviceService.isPasscodeEnabled(this) ? 1 : 0;
        int touchId = AddDeviceService.isTouchIdEnabled(context, this) ? 1 : 0;

        //Replace the passcode or touchid value if they are available.
        url = url.replaceAll("(?i)passcode=\\d", "passcode=" + passcode);
        url = url.replaceAll("(?i)touchid=\\d", "touchid=" + touchId);

        //passcode is not available, and needs to be appended to the url.
        if (!url.contains("passcode=")) {
            String startsAppend = "?";
            if (url.contains("?")) {
                startsAppend = "&";
            }
            url += startsAppend + "passcode=" + passcode;
        }

        //touchId is not available, and needs to be appended to the url.
        if (!url.contains("touchid=")) {
            String startsAppend = "?";
            if (url.contains("?")) {
                startsAppend = "&";
            }
            url += startsAppend + "touchid=" + touchId;
        }

        return url;
    }

    /**
     * Check if the pre login URL is provided. If not, then not able to login.
     *
     * @param   context The context to use.
     * @return  a value indicating whether the pre login URL is provided
     */
    boolean hasLoginUrl(Context context) {
        return !StringUtil.isNullOrEmpty(getLoginUrl(context));
    }

    /**
     * Gets a bitmap representing a text banner image for this object.
     *
     * @return Bitmap representing a text banner image for this object.
     */
    Bitmap getBannerBitmap() {
        return bannerBitmap;
    }

    /**
     * Sets a bitmap representing a text banner image for this object.
     *
     * @param bitmap Bitmap representing a text banner image for this object.
     */
    void setBannerBitmap(Bitmap bitmap) {
        bannerBitmap = bitmap;
    }

    /**
     * Decodes and sets the location information for this object.
     *
     * @param locationInfo Location information for this object.
     */
    private void setLocations(String locationInfo) {
        // Blank input clears both fields: locationsText becomes "" and locations becomes null.
        // Callers of getLocations must therefore handle null.
        if (!StringUtils.isNullOrWhiteSpace(locationInfo)) {
            locationsText = locationInfo;
            // Locations are split on commas and each entry is trimmed. Empty entries from input
            // such as "a,,b" are kept as empty strings.
            locations = locationInfo.split(",");
            for (int i = 0, locationsLength = locations.length; i < locationsLength; i++) {
                locations[i] = locations[i].trim();
            }
        } else {
            locationsText = "";
            locations = null;
        }
    }

    /**
     * Gets the organization name for this object.
     *
     * @return The organization name.
     */
    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * Sets the Organization name for this object.
     *
     * @param orgName Organization name for this object.
     */
    private void setOrganizationName(String orgName) {
        organizationName = orgName;
    }

    /**
     * Gets the EMR organization name for this object, branded by this Web Server.
     *
     * @return The brand name.
     */
    @Override
    public String getMyChartBrandName() {
        return myChartBrandName;
    }

    /**
     * Sets the MyChart Brand Name for this object.
     *
     * @param myChartBrandName MyChart Brand Name for this object.
     */
    private void setMyChartBrandName(String myChartBrandName) {
        this.myChartBrandName = myChartBrandName;
    }

    /**
     * Gets the mnemonics for this object.
     *
     * @return The mnemonics.
     */
    private String[] getMnemonics() {
        if (mnemonics == null) {
            // Mnemonics are separated by '|', which is escaped because split takes a regex. The
            // result is cached, so options changed after the first call are not seen.
            mnemonics = options.containsKey("MNEMONICS") ?
                    options.get("MNEMONICS").split("\\|") : new String[]{""};
        }
        return mnemonics;
    }

    /**
     * Gets the raw, unparsed locations text from server XML.
     *
     * @return Unparsed locations text.
     */
    private String getLocationsText() {
        return locationsText;
    }

    /**
     * Gets the string for the SharedPreference key to store the save username setting
     * (whether or not to save the username) for this web server.
     *
     * @return Preference key string
     */
    private String getSaveUsernamePrefKey() {
        // The key is made per organization by appending its ID. A null ID yields the literal
        // suffix "null", and all such servers share that key.
        return "Preference_SaveUsername" + getOrganizationId();
    }

    /**
     * Sets the setting to indicate whether or not the username should be saved between logins.
     *
     * @param isSaved A value indicating whether or not the username should be saved.
     */
    void setUsernameSaved(boolean isSaved) {
        CookieStore.putBoolean(getSaveUsernamePrefKey(), isSaved);
    }

    /**
     * Gets the value of isSaved from the setting.
     *
     * @return Whether or not the username is enabled to be saved.
     */
    public boolean isUsernameSaved() {
        return CookieStore.getBoolean(getSaveUsernamePrefKey(), false);
    }

    /**
     * Clears the saved username flag for this web server.
     */
    void clearSavedUsernameFlag() {
        CookieStore.remove(getSaveUsernamePrefKey());
    }

    /**
     * Gets the key name for the SharedPreference of the user name to be saved for this org.
     *
     * @return Preference string.
     */
    private String getUserNamePrefKey() {
        return "Preference_UserName" + getOrganizationId();
    }

    /**
     * Saves the username if the server has the setting enabled.
     *
     * @param value Username string to save.
     */
    @Override
    public void saveUsername(String value) {
        // The username is stored only if the save flag was set earlier. Otherwise the call does
        // nothing.
        if (isUsernameSaved()) {
            CookieStore.putString(getUserNamePrefKey(), value);
        }
    }

    /**
     * Clears the username.
     */
    @Override
    public void deleteSavedUsername() {
        CookieStore.remove(getUserNamePrefKey());
    }

    /**
     * Gets the saved username string value.
     *
     * @return The saved username string value.
     */
    @Override
    public String getSavedUsername() {
        return CookieStore.getString(getUserNamePrefKey(), "");
    }

    /**
     * Gets a value indicating if this WebServer is using SAML Authentication.
     *
     * @param orgId The organization ID to check if we're using SAML for.
     * @return true if SAML authentication is to be used for this WebServer, false if not.
     */
    public static boolean isSamlLogin(String orgId) {
        // The flag is stored per organization ID and can only be set to true here. Nothing in this
        // class ever clears it.
        return CookieStore.getBoolean(orgId + "isSamlLogin", false);
    }

    /**
     * Sets a value indicating if this WebServer is using SAML Authentication.
     *
     * @param orgId The orgID to set as true for using SAML auth.
     */
    public static void setSamlLogin(String orgId) {
        CookieStore.putBoolean(orgId + "isSamlLogin", true);
    }

    /**
     * Checks the branding resource flag to determine if the app should skip displaying
     * the homepage tips and onboarding screen at the first login. Only applies to self-submitted apps; defaults to false.
     * @param context - to retrieve resources
     * @return true if the resource is set to true
     */
    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        boolean isProductionSite = false;
        if (MyChartManager.isSelfSubmittedApp()) {
            Resources r = context.getResources();
            isProductionSite = r.getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
        }

        return isProductionSite;
    }


    /**
     * Checks the optional branding resource that turns off the To Do theme. Only applies to branded apps.
     * @param context - to retrieve resources
     * @return true if the resource exists and is set to true
     */
    @Override
    public boolean shouldTurnOffToDoTheme(Context context){
        if (!MyChartManager.isBrandedApp()) {
            return false;
        }
        // The resource is optional, so it is looked up by name
        int resourceId = context.getResources().getIdentifier("Branding_Turn_Off_Todo_Theme", "bool", context.getPackageName());
        if (resourceId == 0) {
            return false;
        }
        return context.getResources().getBoolean(resourceId);
    }

    /**
     * Gets the base URL: the override URL if set, otherwise the custom web server URL,
     * otherwise the branded URL.
     *
     * @return The base URL.
     */
    public static String getBaseUrl(Context context) {

        // Priority order is the override URL, then a stored custom web server URL, then the
        // branding resource. A phonebook custom server falls through to the branding URL.
        if (!StringUtils.isNullOrWhiteSpace(overrideUrl)) {
            return overrideUrl;
        }

        ServerType customServerType = getServerType();

        if (customServerType == ServerType.CUSTOM_SERVER_WEBSERVER) {
            return CookieStore.getString(MyChartManager.sPrefKeyCustomServer);
        }

        return context.getString(R.string.Branding_URL).trim();
    }

    /**
     * To allow us to override the server
     *
     * @param orgUrl
     */
    public static void setOverrideUrl(String orgUrl) {
        // Once the override is locked, changes are silently ignored.
        if (ViewTextUtil.isOverrideLocked()) {
            return;
        }
        overrideUrl = orgUrl;
    }

    /**
     * Gets the server type of a custom server (main web server or phone book server)
     *
     * @return server type
     */

    public static ServerType getServerType() {
        ServerType customServerType = ServerType.CUSTOM_SERVER_NONE;

        String customServerUrl = CookieStore.getString(MyChartManager.sPrefKeyCustomServer);
        if (!StringUtils.isNullOrWhiteSpace(customServerUrl)) {
            Uri urlUri = Uri.parse(customServerUrl);
            String lastPathSegment = urlUri.getLastPathSegment();
            // A custom URL whose last path segment ends in ".xml" is treated as a phonebook
            // server. Any other non-blank URL is treated as a direct web server.
            if (!StringUtils.isNullOrWhiteSpace(lastPathSegment) && lastPathSegment.toLowerCase(Locale.US).endsWith(".xml")) {
                customServerType = ServerType.CUSTOM_SERVER_PHONEBOOK;
            } else {
                customServerType = ServerType.CUSTOM_SERVER_WEBSERVER;
            }
        }
        return customServerType;
    }

    /**
     * Returns the base URL of the web server.
     *
     * @param context
     * @return url
     */

    public static String getServerBaseUrl(Context context) {
        return getBaseUrl(context);
    }


    /**
     * Gets whether the use of new homepage is enabled for this web server. Default is false.
     *
     * @return A value indicating whether the use of new homepage is enabled for this web server.
     */
    public boolean isUseNewHomepage() {
        return useNewHomepage;
    }

    /**
     * Gets the bitmap of the branded header background for this web server.
     *
     * @param context Activity context.
     * @return The bitmap of the branded header background for this web server.
     */
    public Bitmap getHeaderBackground(Context context) {
        if (headerBackground == null) {
            // The cast assumes the branding drawable is a bitmap. Any other drawable type throws
            // ClassCastException.
            headerBackground = ((BitmapDrawable)ResourceColors.getDrawable(context, R.drawable.branding_header_background)).getBitmap();
        }
        return headerBackground;
    }

    /**
     * Gets the bitmap of the branded action bar logo for this web server.
     *
     * @return The bitmap of the branded action bar logo for this web server.
     */
    public Bitmap getActionBarLogo(Context context) {
        if (actionBarLogo == null) {
            actionBarLogo = ((BitmapDrawable)ResourceColors.getDrawable(context, R.drawable.branding_actionbar_logo)).getBitmap();
        }
        return actionBarLogo;
    }



    /**
     * @return the allowedHosts for this web server
     */
    public Collection<String> getAllowedHosts() {
        // Built once from ANDROIDALLOWEDHOSTS and then cached. Blank entries are skipped and the
        // rest are trimmed.
        if (allowedHosts == null) {
            allowedHosts = new ArrayList<>(0);

            String hostsString = getOptions().containsKey("ANDROIDALLOWEDHOSTS") ? getOptions().get("ANDROIDALLOWEDHOSTS") : "";
            if (!StringUtils.isNullOrWhiteSpace(hostsString)) {
                String[] hosts = hostsString.split(",");
                allowedHosts.ensureCapacity(hosts.length);
                for(String host : hosts) {
                    if (!StringUtils.isNullOrWhiteSpace(host)) {
                        String trimmedHost = host.trim();
                        // For a phonebook server, the entry "." stands for the custom server's own
                        // host.
                        if (trimmedHost.equals(".") && getServerType() == ServerType.CUSTOM_SERVER_PHONEBOOK) {
                            String customServer = CookieStore.getString(MyChartManager.sPrefKeyCustomServer);
                            Uri uri = Uri.parse(customServer);
                            trimmedHost = uri.getHost().trim();
                        }
                        allowedHosts.add(trimmedHost);
                    }
                }
            }
        }
        return allowedHosts;
    }

    /**
     * If the url is a relative path (starts with "./") and a phonebook custom server is in use,
     * converts it to an absolute url using the custom server's scheme and authority.
     *
     * @param url The url to resolve.
     * @return The resolved url.
     */
    private String resolveUrl(String url) {
        if (url != null && url.startsWith("./") && getServerType() == ServerType.CUSTOM_SERVER_PHONEBOOK) {
            Uri serverUri = Uri.parse(CookieStore.getString(MyChartManager.sPrefKeyCustomServer));
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.scheme(serverUri.getScheme());
            builder.authority(serverUri.getAuthority());
            url = builder.build().toString();
        }
        return url;
    }

    public void setAllowedHostsList(ArrayList<String> allowedHosts) {
        this.allowedHostsList = allowedHosts;
    }

    /**
     * Sets a value indicating whether the use of new homepage is enabled for this web server.
     *
     * @param useNewHomepage A value indicating whether the use of new homepage is enabled for this web server.
     */
    private void setUseNewHomepage(boolean useNewHomepage) {
        this.useNewHomepage = useNewHomepage;
    }

    /**
     * Sets the web server url for this object.
     *
     * @param webServerUrl The web server url.
     */
    private void setUrl(String webServerUrl) {
        this.url = resolveUrl(webServerUrl);
    }

    /**
     * Sets the name of the website for this web server.
     */
    private void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    /**
     * Gets the loginBgColor set in the webServers "OPTIONS" array.
     * The value will be in the format of ARGB
     * @return the IntRep color
     */
    public int getLoginBgColor(){
        // 0 marks the value as not computed yet. A color that parses to 0 (fully transparent
        // black) is therefore recomputed on every call.
        if(loginBgColor == 0){ //we have to check if we are 0 because its a primitive we can't check NULL
            if(getOptions().containsKey("LOGINBGCOLOR"))
                loginBgColor = StatusBarColorHelper.parseColor(getOptions().get("LOGINBGCOLOR"));
            else
                loginBgColor = Color.WHITE;
        }
        return loginBgColor;
    }

    /**
     * Gets the theme color set in the webServers "OPTIONS" array.
     * The value will be in the format of ARGB
     * @return the IntRep color
     */
    public int getThemeColor(){
        // Same lazy rule as getLoginBgColor: 0 means not computed, and the default is white.
        if(themeColor == 0){
            if(getOptions().containsKey("THEMECOLOR"))
                themeColor = StatusBarColorHelper.parseColor(getOptions().get("THEMECOLOR"));
            else
                themeColor = Color.WHITE;
        }
        return themeColor;
    }

    /**
     * Gets the password recovery url
     * @return the password recovery url
     */
    public String getPasswordRecoveryUrl(){
        if(passwordRecoveryUrl == null){
            passwordRecoveryUrl = options.containsKey("PASSWORDRECOVERYURL") ? options.get("PASSWORDRECOVERYURL") : "";
            passwordRecoveryUrl = resolveUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }

    /**
     * Gets the username recovery url
     * @return the username recovery url
     */
    public String getUsernameRecoveryUrl(){
        if(usernameRecoveryUrl == null){
            usernameRecoveryUrl = options.containsKey("USERNAMERECOVERYURL") ? options.get("USERNAMERECOVERYURL") : "";
            usernameRecoveryUrl = resolveUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }

    /**
     * Gets the signup url
     * @return the signup url
     */
    public String getSignupUrl(){
        if(signupUrl == null){

            signupUrl = options.containsKey("SIGNUPURL") ? options.get("SIGNUPURL") : "";
            signupUrl = resolveUrl(signupUrl);
        }
        return signupUrl;
    }

    public boolean isLoadHomepageMenus(){
        return loadHomepageMenus;
    }

    private void setLoadHomepageMenus(boolean loadHomepageMenus) {
        this.loadHomepageMenus = loadHomepageMenus;
    }

    /**
     * Creates a WebServer from the branding info. This should only be called for branded apps.
     *
     * @param context Provides access to the application context for the application package.
     * @return A WebServer object based on branding info.
     */
    public static WebServer createBrandedServer(Context context) {
        Resources r = context.getResources();

        if (!MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer server = new WebServer();

        String organizationId = context.getString(R.string.Branding_OrganizationID).trim();
        // An empty branding ID falls back to a fixed ID, so the preference keys derived from it
        // stay distinct from "null".
        if (organizationId.isEmpty()) {
            organizationId = "self-submitted";
        }
        server.setOrganizationId(organizationId);

        server.setOrganizationName(context.getString(R.string.Branding_OrganizationName).trim());
        server.setMyChartBrandName(context.getString(R.string.Branding_MyChartBrandName).trim());
        BitmapDrawable drawable = (BitmapDrawable)ResourceColors.getDrawable(context, R.drawable.branding_login_banner);
        Bitmap bitmap = drawable.getBitmap();
        server.setLoginBanner(bitmap);
        server.setBannerBitmap(bitmap);
        server.setImageHandle("");

        server.setLoginIdLabel(context.getString(R.string.Branding_Login_UsernameHint).trim());
        server.setLoginPwLabel(context.getString(R.string.Branding_Login_PasswordHint).trim());

        // Must run after the ID is set, because setUrl goes through resolveUrl. It uses the base
        // URL, which may be an override URL.
        server.setUrl(getBaseUrl(context));

        String websiteName = context.getString(R.string.Branding_WebsiteName).trim();
        if (!StringUtil.isNullOrEmpty(websiteName)) {
            server.setWebsiteName(websiteName);
        }

        HashMap<String, String> options = new HashMap<>();

        // Setup the login URL
        server.loginUrl = context.getString(R.string.Branding_Login_URL).trim();
        options.put("ANDROIDCUSTOMLOGIN", server.loginUrl);

        // Setup the allowed URLs from the server
        String[] allowedHostsArray = r.getStringArray(R.array.Branding_Login_AllowedHosts);
        // Pre-filling allowedHosts keeps getAllowedHosts from re-parsing them. The joined string
        // is still written to options so the option matches.
        server.allowedHosts = new ArrayList<>(allowedHostsArray.length);
        Collections.addAll(server.allowedHosts, allowedHostsArray);
        if (server.allowedHosts.size() > 0) {
            StringBuilder allowedHostsStringBuilder = new StringBuilder(server.allowedHosts.get(0));
            for (int i = 1; i < server.allowedHosts.size(); i++) {
                allowedHostsStringBuilder.append(",");
                allowedHostsStringBuilder.append(server.allowedHosts.get(i));
            }
            options.put("ANDROIDALLOWEDHOSTS", allowedHostsStringBuilder.toString());
        }

        // Set up allowed languages for this app
        String allowedLanguages = context.getString(R.string.Branding_AllowedLanguages).trim();
        // If no allowed languages are configured, "en" is used so ALLOWEDLANGUAGES is always
        // present for branded servers.
        if (allowedLanguages.length() > 0) {
            options.put("ALLOWEDLANGUAGES", allowedLanguages);
        } else {
            options.put("ALLOWEDLANGUAGES", "en");
        }

        String defaultLanguage = context.getString(R.string.Branding_DefaultLanguage).trim();
        if (defaultLanguage.length() > 0) {
            options.put("DEFAULTLANGUAGE", defaultLanguage);
        }

        String formatterLocale = context.getString(R.string.Branding_FormatterLocale).trim();
        if (formatterLocale.length() > 0) {
            options.put("FORMATTERLOCALE", formatterLocale);
        }

        // Setup flag for disable secondary sign in. Only set (as "true") when enabled.
        boolean disableSecondaryLogin = context.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login);
        if (disableSecondaryLogin) {
            options.put("DISABLESECONDARYLOGIN", "true");
        }

        String signupUrl = context.getString(R.string.Branding_Signup_URL).trim();
        if (signupUrl.length() > 0) {
            options.put("SIGNUPURL", signupUrl);
        }

        String passwordRecoveryUrl = context.getString(R.string.Branding_Recover_Password_URL).trim();
        if (passwordRecoveryUrl.length() > 0) {
            options.put("PASSWORDRECOVERYURL", passwordRecoveryUrl);
        }

        String usernameRecoveryUrl = context.getString(R.string.Branding_Recover_Username_URL).trim();
        if (usernameRecoveryUrl.length() > 0) {
            options.put("USERNAMERECOVERYURL", usernameRecoveryUrl);
        }

        // Setup color info for this branded app
        try {
            int r_bgColor = r.getColor(R.color.Branding_LoginBackground);
            // Forces full opacity. For example 0x00336699 becomes 0xff336699. This also guarantees
            // the value is non-zero, so the lazy getters will not recompute it.
            server.loginBgColor = r_bgColor | 0xff000000; //set the color, assume 100% opacity
        } catch (Resources.NotFoundException e) {
            server.loginBgColor = Color.WHITE;
        }

        // Stored as hex without '#', for example "ff336699". This is the form later read back from
        // LOGINBGCOLOR.
        options.put("LOGINBGCOLOR", Integer.toHexString(server.loginBgColor));

        try {
            int r_dbgColor = r.getColor(R.color.Branding_ThemeColor);
            server.themeColor = r_dbgColor | 0xff000000; //set the color, assume 100% opacity
        } catch (Resources.NotFoundException e) {
            server.themeColor = Color.WHITE;
        }

        options.put("THEMECOLOR", Integer.toHexString(server.themeColor));

        // Options replace the default map as a whole, and locale setup below reads them, so this
        // step must come first.
        server.setOptions(options);

        // Runs after setOptions so the language options set above are present on the server.
        LocaleUtil.configureLocales(server, r);

        server.setUseNewHomepage(context.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));

        server.setLoadHomepageMenus(context.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));

        return server;
    }

    /**
     * Creates a custom WebServer from user input. Returns null in branded apps.
     *
     * @param name            Name to be used for the server.
     * @param loginIdLabel    Text Label to be displayed under the username field.
     * @param loginPasswdLabel Text Label to be displayed under the password field.
     * @param context         Provides access to the application context.
     * @return A WebServer object created by user input.
     */
    public static WebServer createCustomServer(Context context, String name, String loginIdLabel, String loginPasswdLabel) {
        Resources r = context.getResources();

        //Don't create a custom server if we are in a branded app
        if (MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer server = new WebServer();
        server.setOrganizationId("CUSTOMSERVERORGID");
        BitmapDrawable drawable = (BitmapDrawable)ResourceColors.getDrawable(context, R.drawable.branding_login_banner);
        Bitmap bitmap = drawable.getBitmap();
        server.setLoginBanner(bitmap);
        server.setBannerBitmap(bitmap);
        server.setImageHandle("");

        server.setOrganizationName(name);
        server.setMyChartBrandName(name);
        server.setLoginIdLabel(loginIdLabel);
        server.setLoginPwLabel(loginPasswdLabel);
        // setUrl is called before setLocations so that the decoded URL can be used as the
        // locations text, which makes the server searchable by its address.
        server.setUrl(CookieStore.getString(MyChartManager.sPrefKeyCustomServer));

        server.setCountry("US");
        server.setLocations(server.getDecodedUrl());

        HashMap<String, String> options = new HashMap<>();
        // The color is set directly and also mirrored into options, like the branded path does.
        server.loginBgColor = Color.parseColor("#F5EDEF");

        options.put("LOGINBGCOLOR", Integer.toHexString(server.loginBgColor));
        server.setOptions(options);
        return server;
    }

    /**
     * Indicates if a given HomepageFeature is available to use for the current organization
     * @param feature - Homepage feature to check
     * @return - boolean value to indicate availability of provided feature
     */
    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        boolean isFeatureAvailable = false;

        // Features not listed in this switch report unavailable. Access is decided by the current
        // session's security points, not by this server's own data.
        switch (feature) {
            case SHARE_EVERYWHERE:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.SHARE_EVERYWHERE);
                break;
            case MYC3_NOTIFICATION_SETTINGS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.MYC3_NOTIFICATION_SETTINGS);
                break;
            case PATIENT_FRIENDLY_NAME:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ClinicalCategory.PATIENT_FRIENDLY_NAME);
                break;
            case PATIENT_ENTERED_FLOWSHEETS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.FlowsheetCategory.PatientEnteredFlowsheets);
                break;
            case TO_DO:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.TODO);
                break;
            case MYC3_PERSONALIZATION:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.MYC3_PERSONALIZATION);
                break;
            case MARK_HMTOPIC_COMPLETE:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.MARK_HMTOPIC_COMPLETE);
                break;
            case MOBILE_OPTIMIZED_WEB:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.WebCategory.MobileOptimizedWeb);
                break;
            case MYC3_TIMEZONE_CUSTOMIZATION:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.MYCVC_TIMEZONE_CUSTOMIZATION);
                break;
            case HOME_PAGE:
                boolean hasHomepagePointOfInterest = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.HomePage);
                boolean hasUseHomepagePointOfInterest = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.UseHomePage);
                // HomePage is available only with the homepage point and either the use homepage point
                // or the use new homepage option.
                isFeatureAvailable = hasHomepagePointOfInterest && (hasUseHomepagePointOfInterest || this.isUseNewHomepage());
                break;
            case PROBLEM_LIST:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.ENCOUNTER_PROBLEM_LIST);
                break;
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.ENCOUNTERSPECIFIC_MEDICATIONS);
                break;
            case EDUCATION:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.EDUCATION);
                break;
            case PROVIDER_PHOTOS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ClinicalCategory.PROVIDER_PHOTOS);
                break;
            case HAPPY_TOGETHER:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.H2G_ENABLED);
                break;
            case HAPPENING_SOON:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.HAPPENING_SOON);
                break;
            case TEST_RESULTS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ClinicalCategory.TEST_RESULTS_LIST);
                break;
            case CLINICAL_INFO:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ClinicalCategory.CLINICAL_INFO);
                break;
            case TREATMENT_TEAM:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.TREATMENT_TEAM);
                break;
            case CARETEAM_SCHEDULING:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.CARETEAM_SCHEDULING);
                break;
            case MO_DIRECT_URL:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.MO_DIRECT_URL);
                break;
            case NPP_MOBILE_OPTIMIZED_WEB:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.EncounterCategory.NPP_MOBILE_OPTIMIZED_JUMP);
                break;
            case TWO_FACTOR_OPT_IN:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.TwoFactorOptIn);
                break;
            case HM_SCHEDULING:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.HMScheduling);
                break;
            case PATIENT_CREATED_TASK:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.Patient_Created_Task);
                break;
            case TO_DO_PROGRESS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.TODO_PROGRESS);
                break;
            case H2G_ACTIONS:
                isFeatureAvailable = SessionUtil.hasH2GActions();
                break;
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.MYC3_TASK_TYPE_NOTIFICATIONS);
                break;
            case TREATMENT_TEAM_2019:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.TREATMENT_TEAM);
                break;
            case PANEL_APPOINTMENTS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.PANEL_APPOINTMENTS);
                break;
            case MO_MESSAGES:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.MO_MESSAGES);
                break;
            case MO_SHORTCUT_PERSONALIZATION:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.MO_SHORTCUT_PERSONALIZATION);
                break;
            case EXPLORE_MORE_AUDITING:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.EXPLORE_MORE_AUDITING);
                break;
            case COVID_STATUS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.COVID_STATUS);
                break;
            case MO_TO_DO_CHANGE_DETAILS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.MO_TO_DO_CHANGE_DETAILS);
                break;
            case BRANDING_PATHS_LOOKUP:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.BRANDING_PATHS_LOOKUP);
                break;
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.MobileCategory.TO_DO_PERSISTENT_QUESTIONNAIRES);
                break;
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ToDoCategory.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
                break;
            case UPCOMING_ORDERS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ToDoCategory.UPCOMING_ORDERS);
                break;
            case HP_REMOVE_FUN_ICONS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ToDoCategory.HP_REMOVE_FUN_ICONS);
                break;
            case HOW_TO_VIDEOS:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.ToDoCategory.HOW_TO_VIDEOS);
                break;
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                isFeatureAvailable = SessionUtil.hasSecurityPoint(AuthenticateResponse.HomePageCategory.HomePage);
                break;
        }

        return isFeatureAvailable;
    }

    @Override
    public String getBaseImageUrlPath() {
        return BrandingTheme.getImageBaseUrl();
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener imageLoaderListener) {
        // With no remote header URL, the bundled branding bitmap is delivered synchronously
        // through the same listener.
        if (StringUtils.isNullOrWhiteSpace(getHeaderImageUrl())) {
            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), getHeaderBackground(context)), null);
        } else {
            final String headerImageUrl = getHeaderImageUrl();
            ImageLoader.loadImage(context, new ImageLoader.ImageSource() {
                @Override
                public String getUrl() {
                    return headerImageUrl;
                }
                @Override
                public byte[] getPayload() {
                    return null;
                }
            }, imageLoaderListener);
        }
    }

    @Override
    public void getBrandLogo(Context context, IImageLoaderListener imageLoaderListener) {

        // With no remote logo URL, the bundled action bar logo is delivered synchronously instead.
        if (StringUtils.isNullOrWhiteSpace(getBrandLogoUrl())) {
            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), getActionBarLogo(context)), null);
        } else {
            final String brandLogoUrl = getBrandLogoUrl();
            ImageLoader.loadImage(context, new ImageLoader.ImageSource() {
                @Override
                public String getUrl() {
                    return brandLogoUrl;
                }
                @Override
                public byte[] getPayload() {
                    return null;
                }
            }, imageLoaderListener);
        }
    }

    /**
     * Get a color for the given BrandedColor type
     * @param context The context to use
     * @param brandedColor The color code to request the color for
     * @return The intRep of the ARGBColor
     */
    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        return BrandingTheme.getBrandedColor(context, brandedColor);
    }

    /**
     * Get a string for the given OrganizationCustomString.
     *
     * @param context Context for getting the string resources.
     * @param key Key that specifies the custom string to return.
     * @return The custom string for the given key, or null when the organization has none.
     */
    @Override
    public String getCustomString(Context context, OrganizationCustomString key) {
        return getCustomString(context, key, null);
    }

    /**
     * Get a string for the given OrganizationCustomString.
     *
     * @param context Context for getting the string resources.
     * @param key Key that specifies the custom string to return.
     * @param formatArgs Map of format string keys and the corresponding arguments to replace in the format.
     * @return The custom string for the given key, or null when the organization has none.
     */
    @Override
    public String getCustomString(Context context, OrganizationCustomString key, Map<String, String> formatArgs) {
        String text = TextResolver.getString(context,TextResolver.TextKey.getStringType(key), formatArgs);
        return text.isEmpty() ? null : text;
    }

    /**
     * Get the URL for the header image.
     *
     * @return The URL for the header
     */
    public String getHeaderImageUrl() {
        return BrandingTheme.getBackgroundImageUrl();
    }

    /**
     * Get the URL for the brand logo image.
     *
     * @return The URL for the brand logo
     */
    public String getBrandLogoUrl() {
        // The option value is cached, but a themed base URL plus a logo path from the current
        // organization replaces it on each call. This needs a current organization to be present.
        if (brandLogoUrl == null) {
            brandLogoUrl = options.containsKey("BRANDLOGOURL") ? options.get("BRANDLOGOURL") : "";
        }

        if(!StringUtils.isNullOrWhiteSpace(BrandingTheme.getImageBaseUrl()) && !(StringUtils.isNullOrWhiteSpace(SessionUtil.getCurrentOrganization().getBrandLogoPath()))){
            brandLogoUrl = BrandingTheme.getImageBaseUrl() + SessionUtil.getCurrentOrganization().getBrandLogoPath();
        }
        return brandLogoUrl;
    }

    /**
     * Gets the login banner.
     *
     * @return The Bitmap created from the Image from the image handle.
     */
    public Bitmap getLoginBanner() {
        return loginBanner;
    }

    /**
     * Sets the login banner for this object.
     *
     * @param loginBanner The Bitmap created from the Image from the image handle.
     */
    public void setLoginBanner(Bitmap loginBanner) {
        this.loginBanner = loginBanner;
    }

    /**
     * Gets the list of custom webserver options.
     *
     * @return The list of key-value pairs.
     */
    public HashMap<String, String> getOptions() {
        return options;
    }

    /**
     * @return The server this app signs in to: the one its branding resources describe.
     */
    public static WebServer getWebServer(Context context) {
        return createBrandedServer(context);
    }

    public ColorSource getColorSource() {
        return new ColorSource();
    }

    /**
     * The person colours people may choose from; a colour is stored as its 1-based position.
     */
    public static class ColorSource {
        public int[] getAvailableColors(Context context) {
            return BrandingTheme.getPersonColors(context);
        }

        /**
         * @return The colour's position (1 - 7), or 0 when it is not one of the available colours.
         */
        public int getColorValue(Context context, int color) {
            int[] colors = getAvailableColors(context);
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == color) {
                    return i + 1;
                }
            }
            return 0;
        }
    }

    /**
     * @return The brand logo's path below the theme's image base URL, from the BRANDLOGOPATH option.
     */
    public String getBrandLogoPath() {
        return options.get("BRANDLOGOPATH");
    }

    /**
     * Sets the list of custom webserver options.
     *
     * @param options The list of key-value pairs.
     */
    private void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    /**
     * Reads the values of this object from xml.
     *
     * @param myParser xml parser used to read values.
     * @param endTag   end tag to read to.
     * @throws XmlPullParserException The exception the parser could encounter.
     * @throws IOException            An error in reading the response.
     */
    @Override
    public void parse(XmlPullParser myParser, String endTag) throws XmlPullParserException, IOException {
        int eventType;
        eventType = myParser.next();
        while (ResponseParser.isInsideElement(myParser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = ResponseParser.getElementName(myParser);
                // This is a separate if, not part of the else-if chain below. An OrgID tag is
                // consumed here and then compared against the remaining names, which do not match
                // it.
                if (name.equalsIgnoreCase("OrgID")) {
                    setOrganizationId(myParser.nextText());
                }
                if (name.equalsIgnoreCase("country")) {
                    setCountry(myParser.nextText());
                } else if (name.equalsIgnoreCase("name")) {
                    setOrganizationName(myParser.nextText());
                } else if (name.equalsIgnoreCase("MyChartBrandName")) {
                    setMyChartBrandName(myParser.nextText());
                } else if (name.equalsIgnoreCase("locations")) {
                    setLocations(myParser.nextText());
                } else if (name.equalsIgnoreCase("url")) {
                    setUrl(myParser.nextText());
                } else if (name.equalsIgnoreCase("imageHandle")) {
                    setImageHandle(myParser.nextText());
                } else if (name.equalsIgnoreCase("loginIDlabel")) {
                    setLoginIdLabel(myParser.nextText());
                } else if (name.equalsIgnoreCase("loginPWlabel")) {
                    setLoginPwLabel(myParser.nextText());
                } else if (name.equalsIgnoreCase("ArrayOfOptions")) {
                    // The parsed pairs are merged into the existing options map rather than
                    // replacing it. USENEWHOMEPAGE is applied right away because useNewHomepage is
                    // its own field and is parceled separately.
                    ResponseParser.parseKeyValueArray("ArrayOfOptions", "key", "value", myParser, options);
                    if (options.containsKey("USENEWHOMEPAGE")) {
                        applyUseNewHomepage(options.get("USENEWHOMEPAGE"));
                    }
                } else if (name.equalsIgnoreCase("WebsiteName")) {
                    setWebsiteName(myParser.nextText());
                }
            }
            // Advances after every event, including tags that were consumed by nextText, until the
            // end tag is reached.
            eventType = myParser.next();
        }
    }

    /**
     * Applies config value to indicate the use of new homepage for this web server.
     *
     * @param useNewHomepageKeyValue A string containing the config key's value indicating whether or not
     *                               new homepage should be used for this web server.
     */
    private void applyUseNewHomepage(String useNewHomepageKeyValue) {
        // Abort if value string is null or blank as without specified value we cannot assume intent.
        if (StringUtils.isNullOrWhiteSpace(useNewHomepageKeyValue)) {
            return;
        }

        // Set the new homepage flag value. Only "true" (case-insensitive) enables it.
        this.setUseNewHomepage(Boolean.parseBoolean(useNewHomepageKeyValue));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Equality requires the exact class and compares only the organization ID, which matches
        // hashCode. Two servers with null IDs count as equal.
        if (WebServer.class != obj.getClass())
            return false;
        WebServer other = (WebServer) obj;
        if (getOrganizationId() == null) {
            if (other.getOrganizationId() != null)
                return false;
        } else if (!getOrganizationId().equals(other.getOrganizationId()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
        return result;
    }

    @Override
    public IPETheme getTheme() {
        return this;
    }

    @Override
    public String getIdentifier() {
        return organizationId;
    }

    @Override
    public String getWebsiteName() {
        return websiteName;
    }

    public Integer getDefaultColor() {
        if (defaultColor == null) {
            // The option must be a decimal integer string. Hex or blank text throws
            // NumberFormatException. The value is cached after the first call.
            defaultColor = options.containsKey("DEFAULTCOLOR") ? Integer.valueOf(options.get("DEFAULTCOLOR")).intValue() : 0;
        }
        return defaultColor;
    }

    @Override
    public ArrayList<String> getOrganizationAllowedHosts() {
        return allowedHostsList;
    }

    @Override
    public ArrayList<String> getSamlLoginCookiesToPersist() {
        // Rebuilt whenever the list is empty, so an organization with no configured cookies
        // re-reads options on every call. Entries are trimmed, but empty entries are kept.
        if (samlCookiesToPersist == null || samlCookiesToPersist.isEmpty()) {
            String cookiesToPersist = options.containsKey("SAMLLOGINCOOKIESTOPERSIST") ? options.get("SAMLLOGINCOOKIESTOPERSIST") : "";
            if (!StringUtils.isNullOrWhiteSpace(cookiesToPersist)) {
                String[] cookies = cookiesToPersist.split(",");
                ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(cookies));
                for (String cookie : arrayList) {
                    samlCookiesToPersist.add(cookie.trim());
                }
            }
        }
        return samlCookiesToPersist;
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        if (samlLoginDomain == null) {
            // Cached on first call. A missing option gives "", not null.
            samlLoginDomain = options.containsKey("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST") ? options.get("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST") : "";
        }
        return samlLoginDomain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(organizationName);
        dest.writeString(websiteName);
        dest.writeString(myChartBrandName);
        dest.writeString(url);
        dest.writeString(imageHandle);
        dest.writeString(loginIdLabel);
        dest.writeString(loginPwLabel);
        // The raw text is written, not the split array, so the reading constructor can pass it
        // back through setLocations and rebuild both fields.
        dest.writeString(locationsText);
        dest.writeSerializable(options);
        dest.writeStringList(allowedHostsList);
        // Written as a one-element array to pair with readBooleanArray in the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{this.useNewHomepage});
    }

    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        @Override
        public WebServer createFromParcel(Parcel in) {
            return new WebServer(in);
        }

        @Override
        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };

    /**
     * The kind of custom server in use.
     */
    public enum ServerType {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_WEBSERVER,
        CUSTOM_SERVER_PHONEBOOK
    }

    /**
     * How well a search term matches a web server.
     */
    public enum MatchLevel {
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }

}
