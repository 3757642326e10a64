package org.gallelix.nyppatient.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The shell's own jobs, run through the start as scripts/start runs them. */
public class StartTest {

    private static String start(String input) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int status = Start.run(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), new PrintStream(bytes, true));
        String out = bytes.toString(StandardCharsets.UTF_8);
        System.out.print(out);
        assertEquals(out, 0, status);
        return out;
    }

    /** The web layer's login call, and the onboarding that a first login shows. */
    private static String login(String username, String password, String loginType) {
        return "ConnectMyChartPlugin.login {\"username\":\"" + username + "\",\"password\":\"" + password
                + "\",\"loginType\":\"" + loginType + "\"}\nuntil Next\ntap Next\ntap Turn on detailed notifications\n";
    }

    /** The app boots with its plugins, and answers from the library's state before any login. */
    @Test
    public void startBootsTheAppAndAnswersBeforeLogin() throws Exception {
        assertNull(Start.firstLeftOut(new PrintStream(new ByteArrayOutputStream())));
        String out = start("ConnectMyChartPlugin.echo {\"value\":\"hi\"}\n"
                + "ConnectMyChartPlugin.isLoggedIn {}\nConnectMyChartPlugin.isPasscodeEnabled {}\n"
                + "ConnectMyChartPlugin.isTouchIDEnabled {}\n");
        assertTrue(out, out.contains("application org.gallelix.nyppatient.nypmychart.NYPApplication"));
        assertTrue(out, out.contains("activity org.gallelix.nyppatient.MainActivity"));
        assertTrue(out, out.contains("page https://localhost") && !out.contains("not found"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.echo {\"value\":\"hi\"}"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isLoggedIn {\"value\":false}"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isPasscodeEnabled {\"value\":false}"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isTouchIDEnabled {\"value\":false}"));
    }

    /** MyChart and ECG links reach the web layer with their kind; a link of another form does not. */
    @Test
    public void deepLinksReachTheWebLayerByKind() throws Exception {
        String out = start("ConnectMyChartPlugin.addListener {\"eventName\":\"appDeepLink\"}\n"
                + "open epichttp://messages\nopen https://example.org/ECG/report.pdf\nopen https://example.org/other\n");
        assertTrue(out, out.contains("appDeepLink {\"redirectType\":\"MyChartDeepLink\",\"url\":\"epichttp:\\/\\/messages\"}"));
        assertTrue(out, out.contains("appDeepLink {\"redirectType\":\"ECGShare\""));
        assertFalse(out, out.contains("example.org\\/other"));
    }

    /** Push permission state and notification channels on the system's notification manager. */
    @Test
    public void notificationChannelsAndPermissions() throws Exception {
        String out = start("ConnectMyChartPlugin.checkPermissions {}\n"
                + "ConnectMyChartPlugin.createChannel {\"id\":\"c1\",\"name\":\"Visits\",\"importance\":4}\n"
                + "ConnectMyChartPlugin.listChannels {}\nConnectMyChartPlugin.deleteChannel {\"id\":\"c1\"}\n"
                + "ConnectMyChartPlugin.listChannels {}\nConnectMyChartPlugin.removeAllDeliveredNotifications {}\n"
                + "ConnectMyChartPlugin.getDeliveredNotifications {}\n");
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.checkPermissions {\"receive\":"));
        assertTrue(out, out.contains("{\"channels\":[{\"id\":\"c1\",\"name\":\"Visits\""));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.listChannels {\"channels\":[]}"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.getDeliveredNotifications {\"notifications\":[]}"));
    }

    /** The account-management pages open on the organisation's server. */
    @Test
    public void accountPagesOpenOnTheServer() throws Exception {
        String out = start("ConnectMyChartPlugin.recoverUsername {}\nwait 1000\nscreen\n");
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.recoverUsername {\"value\":true}"));
        assertTrue(out, out.contains("activity epic.mychart.android.library.prelogin.AccountManagementWebViewActivity"));
        assertTrue(out, out.contains("url http://127.0.0.1:8787/MyChart/RecoverUsername"));
    }

    /** With no messaging server reachable, register ends in registrationError. */
    @Test
    public void registerWithoutMessagingServerReportsTheError() throws Exception {
        String out = start("ConnectMyChartPlugin.addListener {\"eventName\":\"registrationError\"}\n"
                + "ConnectMyChartPlugin.register {}\nwait 4000\n");
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.register null"));
        assertTrue(out, out.contains("event ConnectMyChartPlugin.registrationError {\"error\":"));
    }

    /**
     * A new token reaches the web layer; a message in the foreground gives pushNotificationReceived and,
     * as presentationOptions has alert, a system notification.
     */
    @Test
    public void tokenAndForegroundMessageReachTheWebLayer() throws Exception {
        String out = start("ConnectMyChartPlugin.addListener {\"eventName\":\"registration\"}\n"
                + "ConnectMyChartPlugin.addListener {\"eventName\":\"pushNotificationReceived\"}\n"
                + "token tok-1\npush {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"Hello\",\"url\":\"epichttp://messages\"}\n"
                + "ConnectMyChartPlugin.getDeliveredNotifications {}\n");
        assertTrue(out, out.contains("event ConnectMyChartPlugin.registration {\"value\":\"tok-1\"}"));
        assertTrue(out, out.contains("event ConnectMyChartPlugin.pushNotificationReceived {\"id\":"));
        assertTrue(out, out.contains("\"title\":\"Hello\""));
        assertTrue(out, out.contains("getDeliveredNotifications {\"notifications\":[{\"id\":0,\"tag\":\"FCM-Notification"));
    }

    /** A message in the background is posted as a notification; a tap on it reaches the web layer. */
    @Test
    public void backgroundMessageNotifiesAndItsTapReachesTheWebLayer() throws Exception {
        String out = start("ConnectMyChartPlugin.addListener {\"eventName\":\"pushNotificationActionPerformed\"}\nhome\n"
                + "push {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"Lab\",\"gcm.n.body\":\"New result\",\"url\":\"epichttp://testresults\"}\n"
                + "notification\n");
        assertTrue(out, out.contains("notification Lab"));
        assertTrue(out, out.contains("activity org.gallelix.nyppatient.MainActivity (new intent)"));
        assertTrue(out, out.contains("event ConnectMyChartPlugin.pushNotificationActionPerformed {\"actionId\":\"tap\","
                + "\"notification\":{\"id\":\"m2\",\"data\":{\"url\":\"epichttp:\\/\\/testresults\"}}}"));
    }

    /** A tap after the app's screen was closed starts it again, and its new page gets the tap. */
    @Test
    public void tapAfterTheScreenClosedReachesTheNewPage() throws Exception {
        String out = start("back\npush {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"Lab\",\"url\":\"epichttp://testresults\"}\n"
                + "notification\nConnectMyChartPlugin.addListener {\"eventName\":\"pushNotificationActionPerformed\"}\n");
        assertTrue(out, out.contains("finished org.gallelix.nyppatient.MainActivity"));
        assertTrue(out, out.contains("event ConnectMyChartPlugin.pushNotificationActionPerformed {\"actionId\":\"tap\""));
        assertTrue(out, out.contains("\"url\":\"epichttp:\\/\\/testresults\""));
    }

    /**
     * A wrong password is refused with the library's message; the right one signs in through the
     * onboarding step (its texts shown), resolves with the account's user and people, and opens the screen the login
     * type names; after logout a library link no longer opens the user's screens.
     */
    @Test
    public void loginFromTheWebLayerOpensTheNamedScreen() throws Exception {
        String out = start("ConnectMyChartPlugin.addListener {\"eventName\":\"loginSuccess\"}\nwait 4000\n"
                + "ConnectMyChartPlugin.login {\"username\":\"jsmith\",\"password\":\"nope\",\"loginType\":\"\"}\nwait 3000\n"
                + login("jsmith", "Winter2026!", "Messages").replace("tap Next\n", "tap Next\nscreen\n") + "until Your lab results are ready\nscreen\n"
                + "ConnectMyChartPlugin.logout {}\nConnectMyChartPlugin.addListener {\"eventName\":\"appDeepLink\"}\n"
                + "open epichttp://messages\nwait 3000\nscreen\n");
        assertTrue(out, out.contains("reject ConnectMyChartPlugin.login {\"message\":\"The username or password is incorrect.\"}"));
        // The onboarding's texts that the organization words none of are the onboarding's own.
        assertTrue(out, out.contains("compose \"Messages\" \"Who sent a new message and its subject.\""));
        assertTrue(out, out.contains("compose \"Anyone who can see your device's screen may be able to read these details.\""));
        assertTrue(out, out.contains("event ConnectMyChartPlugin.loginSuccess {\"success\":true"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.login {\"currentUser\":{\"name\":\"Jordan Smith\""));
        assertTrue(out, out.contains("\"accountID\":\"p2\""));
        Matcher colours = Pattern.compile("\"userColor\":(-?\\d+)").matcher(out.substring(out.indexOf("\"userList\"")));
        assertTrue(out, colours.find());
        String jordan = colours.group(1);
        assertTrue(out, colours.find() && !jordan.equals(colours.group(1)));
        assertTrue(out, out.contains("activity epic.mychart.android.library.messages.MessagesActivity"));
        assertTrue(out, out.contains("\"Your lab results are ready\""));
        // Signed out, the library's link goes to the web layer as before any login, not to the old user's inbox.
        String after = out.substring(out.indexOf("> ConnectMyChartPlugin.logout"));
        assertTrue(out, after.contains("appDeepLink {\"redirectType\":\"MyChartDeepLink\""));
        assertFalse(out, after.contains("activity epic.mychart.android.library.messages.MessagesActivity"));
    }

    /** A login called as soon as the app has opened ends: the right password signs in, a wrong one is refused. */
    @Test
    public void loginAsSoonAsTheAppOpensEnds() throws Exception {
        String mlee = start("ConnectMyChartPlugin.login {\"username\":\"mlee\",\"password\":\"Autumn2026!\",\"loginType\":\"\"}\n"
                + "wait 12000\ntap Next\ntap Turn on detailed notifications\n");
        assertTrue(mlee, mlee.contains("resolve ConnectMyChartPlugin.login {\"currentUser\":{\"name\":\"Morgan Lee\""));
        String jsmith = start("ConnectMyChartPlugin.login {\"username\":\"jsmith\",\"password\":\"winter2026\",\"loginType\":\"\"}\n"
                + "wait 8000\n");
        assertTrue(jsmith, jsmith.contains("reject ConnectMyChartPlugin.login {\"message\":\"The username or password is incorrect.\"}"));
    }

    /** A login called as soon as the app opens ends even when the page asks isLoggedIn while it waits. */
    @Test
    public void loginAsSoonAsTheAppOpensEndsAfterAnotherCall() throws Exception {
        String out = start("ConnectMyChartPlugin.login {\"username\":\"jsmith\",\"password\":\"winter2026\",\"loginType\":\"\"}\n"
                + "ConnectMyChartPlugin.isLoggedIn {}\nwait 8000\n");
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isLoggedIn {\"value\":false}"));
        assertTrue(out, out.contains("reject ConnectMyChartPlugin.login {\"message\":\"The username or password is incorrect.\"}"));
    }

    /**
     * A login the server asks two-factor for opens the delivery choice; the server "texts" a code and a code
     * other than it is refused; leaving ends the login as canceled.
     */
    @Test
    public void twoFactorLoginSendsACodeAndRefusesAWrongOne() throws Exception {
        String out = start("wait 2000\nConnectMyChartPlugin.login {\"username\":\"ajones\",\"password\":\"Spring2026!\",\"loginType\":\"\"}\n"
                + "until Send code\ntap Text message: ***-0142\ntap Send code\nuntil Verify\n"
                + "type wp_two_factor_code_edittext 000000\ntap Verify\nuntil That code is not correct. Please try again.\nscreen\ntap Cancel\nwait 2000\n");
        assertTrue(out, out.contains("activity com.brivitra.patientengagement.authentication.twofactor.TwoFactorActivity"));
        assertTrue(out, out.contains("stub org-server twofactor: code "));
        assertTrue(out, out.contains("\"That code is not correct. Please try again.\""));
        assertTrue(out, out.contains("reject ConnectMyChartPlugin.login {\"message\":\"Login was canceled.\"}"));
    }

    /**
     * A web link is resolved on the organisation's server; signed out, one that names only another
     * organisation opens the login screen on its card, and one that leads to a page opens it after login.
     */
    @Test
    public void webLinksOpenTheirOrganizationsCardOrTheirPageAfterLogin() throws Exception {
        String out = start("wait 2000\nopen http://127.0.0.1:8787/MyChart/link/ECG-2d9c44.pdf\nuntil Lakeshore Connect\nscreen\nback\n"
                + "open http://127.0.0.1:8787/MyChart/link/ECG-5b81e0.pdf\nwait 3000\n"
                + login("jsmith", "Winter2026!", "") + "wait 5000\nscreen\n");
        String card = out.substring(out.indexOf("> screen"), out.indexOf("> back"));
        assertTrue(out, card.contains("activity com.brivitra.patientengagement.authentication.login.activities.LoginActivity"));
        assertTrue(out, card.contains("\"Lakeshore Connect\""));
        assertTrue(out, out.substring(out.lastIndexOf("> screen")).contains("activity epic.mychart.android.library.messages.MessagesActivity"));
    }

    /**
     * The card loads its organisation's login information: a feature opens its notice, and the other
     * way to log in opens the organisation's sign-in page (the start's submit for the web renderer), which signs in
     * through a token login.
     */
    @Test
    public void cardsLoginInformationOffersItsFeaturesAndSingleSignOn() throws Exception {
        String out = start("wait 2000\nopen http://127.0.0.1:8787/MyChart/link/ECG-2d9c44.pdf\nuntil Walk-in hours\ntap Walk-in hours\n"
                + "screen\ntap OK\ntap Use other login options\nuntil Sign in with hospital ID\ntap Sign in with hospital ID\n"
                + "submit username=pchen password=Harbour2026!\nuntil Accept\ntap Accept\nuntil Next\ntap Next\n"
                + "tap Turn on detailed notifications\nwait 3000\nConnectMyChartPlugin.isLoggedIn {}\n");
        assertTrue(out, out.contains("\"Walk-in clinics are open Monday to Saturday, 9 AM to 5 PM.\""));
        assertTrue(out, out.contains("activity com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity"));
        assertTrue(out, out.contains("finished com.brivitra.patientengagement.authentication.login.activities.LoginActivity"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isLoggedIn {\"value\":true}"));
    }

    /** Signed out with no login screen, a token-login link the app receives signs in. */
    @Test
    public void tokenLoginLinkSignsIn() throws Exception {
        String out = start("wait 2000\nopen epichttp://tokenlogin?orgId=NYPPATIENT&authtoken=lt-7c41e9\nuntil Next\ntap Next\n"
                + "tap Turn on detailed notifications\nwait 3000\nConnectMyChartPlugin.isLoggedIn {}\n");
        assertTrue(out, out.contains("finished com.brivitra.patientengagement.authentication.login.activities.LoginActivity"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isLoggedIn {\"value\":true}"));
    }

    /** Signed in, a link of another organisation asks first; logging out opens that organisation's card. */
    @Test
    public void otherOrganizationsLinkAsksBeforeLoggingOut() throws Exception {
        String out = start("wait 2000\n" + login("jsmith", "Winter2026!", "") + "until wp_person_label\n"
                + "open http://127.0.0.1:8787/MyChart/link/ECG-7f3a2c.pdf\nuntil Log out\nscreen\ntap Log out\nuntil Hudson Valley MyHealth\nscreen\n");
        assertTrue(out, out.contains("This link is for Hudson Valley"));
        String last = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, last.contains("activity com.brivitra.patientengagement.authentication.login.activities.LoginActivity"));
        assertTrue(out, last.contains("\"Hudson Valley MyHealth\""));
    }

    /** The forgot-login panel's menu opens the app preferences, where a change is kept when they open again. */
    @Test
    public void forgotLoginMenuOpensAppPreferencesThatKeepAChange() throws Exception {
        String out = start("wait 2000\nopen http://127.0.0.1:8787/MyChart/link/ECG-2d9c44.pdf\nuntil Walk-in hours\n"
                + "tap Forgot login information?\nuntil Menu\ntap Menu\nuntil App preferences\ntap App preferences\n"
                + "until Allow screenshots\ntap Allow screenshots\nback\ntap Menu\nuntil App preferences\ntap App preferences\n"
                + "until Allow screenshots\nscreen\n");
        String last = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, last.contains("activity epic.mychart.android.library.preferences.PreferencesFragmentActivity"));
        assertTrue(out, last.contains("Switch #switch_widget on"));
    }

    /** The card offers its organisation's sign-up; without support options neither it nor the forgot-login panel offers help. */
    @Test
    public void cardOffersSignUpAndNoHelpWithoutSupportOptions() throws Exception {
        String out = start("wait 2000\nopen http://127.0.0.1:8787/MyChart/link/ECG-2d9c44.pdf\nuntil Walk-in hours\nscreen\n"
                + "tap Forgot login information?\nuntil Menu\nscreen\n");
        String card = out.substring(out.indexOf("> screen"), out.lastIndexOf("> screen"));
        assertTrue(out, card.contains("\"Sign up\""));
        assertFalse(out, card.contains("Need help?"));
        assertFalse(out, out.substring(out.lastIndexOf("> screen")).contains("Need more help?"));
    }

    /**
     * On the card of the organisation a link opened, that organisation's account signs in on its server,
     * through the terms and the onboarding, and the login screen closes signed in.
     */
    @Test
    public void cardSignsInToItsOrganization() throws Exception {
        String out = start("wait 2000\nopen http://127.0.0.1:8787/MyChart/link/ECG-2d9c44.pdf\nuntil Walk-in hours\n"
                + "type Username pchen\ntype Password Harbour2026!\ntap Log in\nuntil Accept\ntap Accept\nuntil Next\ntap Next\n"
                + "tap Turn on detailed notifications\nwait 3000\nscreen\nConnectMyChartPlugin.isLoggedIn {}\n");
        assertTrue(out, out.contains("activity epic.mychart.android.library.prelogin.TermsConditionsActivity"));
        assertTrue(out, out.contains("finished com.brivitra.patientengagement.authentication.login.activities.LoginActivity"));
        assertTrue(out, out.substring(out.lastIndexOf("> screen")).contains("activity org.gallelix.nyppatient.MainActivity"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.isLoggedIn {\"value\":true}"));
    }

    /**
     * Each login type names its screen, which opens after the login (the person-dependent bill payment,
     * account settings behind the biometric check, a component's screen); a message for another of the account's
     * people shows the alert in the foreground.
     */
    @Test
    public void loginTypesOpenTheirScreensAndAPersonsMessageAlerts() throws Exception {
        String[][] screens = {{"BillPay", "billing.BillPaymentActivity"}, {"AccountSetting", "accountsettings.AccountSettingsActivity"},
                {"TestResults", "components.ComponentActivity"}};
        for (String[] screen : screens) {
            String out = start("wait 2000\n" + login("jsmith", "Winter2026!", screen[0])
                    + "until wp_person_label\nwait 2500\n"
                    + "push {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"New message\",\"url\":\"epichttp://messages\",\"FocusWPR\":\"p2\"}\n"
                    + "wait 500\nscreen\n");
            assertTrue(out, out.contains("activity epic.mychart.android.library." + screen[1]));
            assertTrue(out, out.contains("\"Hello Riley, you received a new message from your provider.\""));
        }
    }

    /** Personalize, from account settings, shows its title in the bar and saves with its Save action. */
    @Test
    public void personalizeShowsItsTitleAndSavesWithItsSaveAction() throws Exception {
        String out = start("wait 2000\n" + login("jsmith", "Winter2026!", "AccountSetting") + "until wp_personalize_row\n"
                + "tap Personalize\nuntil wp_menu_personalize_save\ntype wp_personalize_person_nickname Jordy\n"
                + "tap wp_menu_personalize_save\nuntil wp_personalize_row\ntap Personalize\nuntil wp_menu_personalize_save\nscreen\n");
        String last = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, last.contains("TextView \"Personalize\"") && last.contains("#wp_personalize_person_nickname \"Jordy\""));
    }

    /**
     * The health summary login type opens the summary with its tabs (HealthSummaryTabsJobTest lists them);
     * the summary is the current person's, the account holder's and then Riley's.
     */
    @Test
    public void healthSummaryOpensWithItsTabs() throws Exception {
        String out = start("wait 2000\n" + login("jsmith", "Winter2026!", "HealthSummary") + "until Asthma\nscreen\nback\n"
                + "until wp_person_label\ntap Riley\nwait 1000\nopen epichttp://healthsummary\nuntil Eczema\nscreen\n");
        assertTrue(out, out.contains("activity epic.mychart.android.library.healthsummary.HealthSummaryActivity"));
        assertTrue(out, out.substring(out.indexOf("> screen"), out.lastIndexOf("> screen")).contains("\"Asthma\""));
        String riley = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, riley.contains("\"Eczema\"") && !riley.contains("\"Asthma\""));
    }

    /**
     * The homepage shows the chosen person's quick links from the menus (the account's billing only for the
     * account holder), and a quick link opens its screen for that person, as does a feature of "View all"'s menu.
     */
    @Test
    public void homepageQuickLinksFollowThePersonAndOpenTheirScreens() throws Exception {
        String out = start("wait 2000\n" + login("jsmith", "Winter2026!", "")
                + "until wp_person_label\ntap Riley\nwait 1000\nscreen\n"
                + "tap View all menu options\nuntil Medications\ntap Medications\nuntil Albuterol 90 mcg inhaler\nback\nback\n"
                + "tap Test Results\nuntil Lead level\nscreen\n");
        assertFalse(out, out.contains("nothing to tap"));
        String riley = out.substring(out.indexOf("> screen"), out.lastIndexOf("> screen"));
        assertTrue(out, riley.contains("#wp_quicklink_text \"Visits\"") && !riley.contains("#wp_quicklink_text \"Billing\""));
        String last = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, last.contains("activity epic.mychart.android.library.components.ComponentActivity"));
        assertTrue(out, last.contains("\"Lead level\""));
    }

    /**
     * A person is offered only the menu features whose security points she holds (Morgan has no results or billing);
     * Her health issue with no topic id opens the education titles.
     */
    @Test
    public void homepageMenusOfferOnlyWhatThePersonMayOpen() throws Exception {
        String out = start("wait 2000\n" + login("mlee", "Autumn2026!", "") + "until wp_quicklink_text\nwait 1000\n"
                + "tap View all menu options\nuntil Visits\nscreen\n"
                + "open epichttp://healthsummary\nuntil Lower back pain\ntap Lower back pain\nwait 3000\nscreen\n");
        String menu = out.substring(out.indexOf("> screen"), out.lastIndexOf("> screen"));
        assertTrue(out, menu.contains("\"Messages\"") && menu.contains("\"Visits\""));
        assertFalse(out, out.contains("\"Test Results\"") || out.contains("\"Billing\""));
        assertTrue(out, out.substring(out.lastIndexOf("> screen")).contains("#title_label \"Exercises for lower back pain\""));
    }

    /** With the points for them, two results' details open from the list, and the to-do list's reminder and time zone are set. */
    @Test
    public void resultDetailsAndToDoRemindersOpenWithTheirPoints() throws Exception {
        String out = start("wait 2000\n" + login("jsmith", "Winter2026!", "TestResults") + "until Basic metabolic panel\n"
                + "tap Basic metabolic panel\nuntil Sodium\nback\nuntil Complete blood count\ntap Complete blood count\nuntil Hemoglobin\n"
                + "open epichttp://todo\nuntil More\ntap More\ntap Manage reminders\nuntil 9:00 AM\ntap 9:00 AM\ntap OK\n"
                + "until Your reminder is saved.\ntap Reminder settings\nuntil wp_todo_reminder_time_zone\n"
                + "tap wp_todo_reminder_time_zone\nuntil wp_time_zone_searchbox\ntype wp_time_zone_searchbox chic\ntap Chicago\n"
                + "until Chicago (Central Standard Time)\nscreen\n");
        assertEquals(out, 2, out.split("activity epic.mychart.android.library.testresults.TestResultDetailActivity").length - 1);
        assertFalse(out, out.contains("nothing to tap") || out.contains("failed:"));
        assertTrue(out, out.substring(out.lastIndexOf("> screen")).contains("\"Chicago (Central Standard Time)\""));
    }

    /** The alert of a message for another of the account's people opens that person's screen. */
    @Test
    public void aPersonsMessageAlertOpensThatPersonsScreen() throws Exception {
        String out = start("wait 2000\n" + login("jsmith", "Winter2026!", "")
                + "until wp_person_label\ntap Jordan\nwait 2000\n"
                + "push {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"New task\",\"url\":\"epichttp://todo\",\"FocusWPR\":\"p2\"}\n"
                + "until Go there\ntap Go there\nuntil Mark Reading practice done\nscreen\n");
        String screen = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, screen.contains("\"Reading practice"));
        assertFalse(out, screen.contains("\"Walk 20 minutes"));
    }

    /**
     * With the device's location handed to the app (away from the visit's department, so its geofence is
     * not entered), the homepage after the login looks up the visit with arrival check-in, the arrival
     * onboarding starts its monitoring service, and the "Appointments" login type opens e-check-in for that
     * monitored visit.
     */
    @Test
    public void appointmentsLoginChecksInForTheMonitoredVisit() throws Exception {
        String out = start("location 40.70 -74.00\nwait 2000\n" + login("jsmith", "Winter2026!", "Appointments")
                + "until Get started\ntap Get started\nwait 3000\nscreen\n");
        assertTrue(out, out.contains("activity epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity"));
        assertTrue(out, out.contains("service epic.mychart.android.library.location.services.AppointmentArrivalService"));
        assertTrue(out, out.contains("activity epic.mychart.android.library.appointments.WebCheckInOnlineActivity"));
        assertTrue(out, out.contains("url http://127.0.0.1:8787/MyChart/mobile/checkin/page?token="));
    }

    /**
     * The monitoring service keeps the visit's geofence while the device is away; in the background, the
     * device's arrival at the department shows the arrival notification, and its tap opens that visit's check-in.
     */
    @Test
    public void arrivalAtTheMonitoredVisitNotifiesAndItsTapChecksIn() throws Exception {
        String out = start("location 40.70 -74.00\nwait 2000\n" + login("jsmith", "Winter2026!", "")
                + "until Get started\ntap Get started\nwait 2000\nhome\nlocation 40.7649 -73.9542\n"
                + "ConnectMyChartPlugin.getDeliveredNotifications {}\nnotification\nwait 2000\nscreen\n");
        assertTrue(out, out.contains("service epic.mychart.android.library.location.services.AppointmentArrivalService"));
        assertTrue(out, out.contains("{\"id\":199,\"title\":\"NYP Patient\",\"body\":\"You have arrived for your appointment. Tap to check in.\""));
        assertTrue(out, out.contains("activity epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity"));
        assertTrue(out, out.contains("\"It looks like you have arrived for your "));
    }

    /**
     * For a visit that the department's beacons notice arrival at, the monitoring service watches their
     * region; in the background another beacon is no arrival, the visit's beacon shows the arrival notification,
     * and its tap opens the check-in.
     */
    @Test
    public void beaconOfTheMonitoredVisitNotifiesAndItsTapChecksIn() throws Exception {
        String uuid = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
        String out = start("location 40.70 -74.00\nwait 2000\n" + login("mlee", "Autumn2026!", "")
                + "until Get started\ntap Get started\nwait 2000\nhome\nbeacon " + uuid + " 100 8\n"
                + "ConnectMyChartPlugin.getDeliveredNotifications {}\nbeacon " + uuid + " 100 7\nnotification\nwait 2000\nscreen\n");
        String before = out.substring(0, out.indexOf("> beacon " + uuid + " 100 7"));
        assertTrue(out, before.contains("\"body\":\"Looking for the clinic's beacons to check you in.\""));
        assertFalse(out, before.contains("\"id\":199"));
        assertTrue(out, out.contains("activity epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity"));
        assertTrue(out, out.contains("\"It looks like you have arrived for your "));
    }

    /**
     * In the foreground, the device's arrival at the monitored visit's department opens that visit's
     * check-in at once.
     */
    @Test
    public void arrivalInTheForegroundOpensTheCheckIn() throws Exception {
        String out = start("location 40.70 -74.00\nwait 2000\n" + login("jsmith", "Winter2026!", "")
                + "until Get started\ntap Get started\nwait 2000\nlocation 40.7649 -73.9542\nwait 2000\nscreen\n");
        assertTrue(out, out.contains("activity epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity"));
        assertTrue(out, out.contains("\"It looks like you have arrived for your "));
    }

    /** The wayfinding plugin's licence check refuses, and the page gets the plugin's failure. */
    @Test
    public void wayfindingLicenceRefusesFromTheStart() throws Exception {
        String out = start("cordova EvmetiaPlugin initialize [\"1\"]\nwait 3000\n");
        assertTrue(out, out.contains("callback EvmetiaPlugin.initialize error 9 [\"Failed!\"]"));
    }

    /**
     * The legacy Cordova plugin's springboard, signed out, gets the plugin's own answer (no homepage); it signs
     * in through EpicActivity (a wrong password gets the library's message), answers from the session, its
     * springboard opens the homepage, and it logs out.
     */
    @Test
    public void legacyPluginSignsInThroughEpicActivity() throws Exception {
        String out = start("wait 4000\ncordova MyChartPlugin isTouchIDEnabled\ncordova MyChartPlugin showSpringBoard []\n"
                + "cordova MyChartPlugin EpicLogin [\"jsmith\",\"nope\",\"\"]\nwait 3000\n"
                + "cordova MyChartPlugin EpicLogin [\"jsmith\",\"Winter2026!\",\"\"]\nuntil Next\ntap Next\n"
                + "tap Turn on detailed notifications\nwait 3000\ncordova MyChartPlugin isLoggedIn\n"
                + "cordova MyChartPlugin showSpringBoard []\nwait 2000\ncordova MyChartPlugin logout\n");
        assertTrue(out, out.contains("callback MyChartPlugin.isTouchIDEnabled error 9 [\"False\"]"));
        // Signed out, the springboard gets the plugin's own answer (no homepage, no error); signed in, the homepage.
        assertFalse(out, out.contains("callback MyChartPlugin.showSpringBoard error") || out.substring(
                out.indexOf("> cordova MyChartPlugin showSpringBoard"), out.indexOf("> cordova MyChartPlugin EpicLogin")).contains("Homepage"));
        assertTrue(out, out.substring(out.lastIndexOf("> cordova MyChartPlugin showSpringBoard"))
                .contains("activity com.brivitra.patientengagement.homepage.HomepageActivity"));
        assertTrue(out, out.contains("activity org.gallelix.nyppatient.EpicActivity"));
        // The sign-in itself ends on the homepage, before the springboard is asked for it.
        assertTrue(out, out.substring(out.lastIndexOf("> cordova MyChartPlugin EpicLogin"),
                out.lastIndexOf("> cordova MyChartPlugin showSpringBoard")).contains("activity com.brivitra.patientengagement.homepage.HomepageActivity"));
        assertTrue(out, out.contains("callback MyChartPlugin.EpicLogin error 9 [\"The username or password is incorrect.\"]"));
        assertTrue(out, out.contains("activity com.brivitra.patientengagement.homepage.HomepageActivity"));
        assertTrue(out, out.contains("callback MyChartPlugin.isLoggedIn ok 1 [\"User Logged In\"]"));
        assertTrue(out, out.contains("callback MyChartPlugin.logout ok 1 [\"User Logged Out\"]"));
    }
}
