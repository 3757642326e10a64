package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.billing.BillingActivity;
import epic.mychart.android.library.attachments.AttachmentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.onmyway.WebOnMyWayActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.pushnotifications.PushNotificationManager;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns epichttp deep links (epichttp://feature/path?name=value) into the screens of the
 * application. A link names its feature by host and path; each feature's screen comes from the
 * component registered for it, for the active person.
 */
public final class DeepLinkRouter {

    private static final String SCHEME = "epichttp";

    private DeepLinkRouter() {
    }

    /**
     * Opens the screen of the link for the person.
     *
     * @param activityKey a feature such as "messages" or a whole epichttp link
     * @param dataString  query parameters for a link that carries none, or null
     */
    public static void launchActivity(Context context, IPEPerson person, String activityKey, String dataString) {
        String link = activityKey;
        if (link != null && dataString != null && dataString.contains("=") && Uri.parse(toLink(link)).getQuery() == null) {
            link = toLink(link) + "?" + dataString;
        }
        if (link != null && "logout".equals(getFeature(Uri.parse(toLink(link.trim()))))) {
            // The homepage menu's log-out action names no screen: it ends the session.
            ViewTextUtil.performLogout(context, false, false);
            return;
        }
        Intent intent = makeIntentForActivity(link, person, context);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen of the link for the active person.
     */
    public static void route(Context context, String link, IPEPerson person) {
        launchActivity(context, person, link, null);
    }

    /**
     * Opens a link found in content, e.g. a message: an epichttp link as the screen it names,
     * any other link in the app that handles it, e.g. the browser.
     */
    public static void openLink(Context context, String link) {
        if (context == null || link == null || link.trim().isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(link.trim());
        if (SCHEME.equalsIgnoreCase(uri.getScheme())) {
            route(context, link.trim(), null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * @return An Intent for the screen of the link, after making the person the active one; null
     * when the link names no screen of this application or the person may not see it.
     */
    public static Intent makeIntentForActivity(String activityKey, IPEPerson person, Context context) {
        if (activityKey == null || activityKey.trim().isEmpty()) {
            return null;
        }
        if (person != null) {
            switchCurrentPerson(context, person);
        }
        Uri uri = Uri.parse(toLink(activityKey.trim()));
        PatientContext patientContext = SessionUtil.getCurrentPatientContext();
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        switch (getFeature(uri)) {
            case "home": {
                IHomePageComponentAPI api = provider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                return api == null ? null : api.makeHomepageIntent(context, null);
            }
            case "menu": {
                IHomePageComponentAPI api = provider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                return api == null || patientContext == null ? null : fragmentIntent(context, api.getMenuFragment(patientContext));
            }
            case "appointments":
                return AppointmentListFragment.createIntent(context);
            case "echeckin": {
                IAppointmentComponentAPI api = provider.get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
                return api == null ? null : api.getEcheckinActivityIntent(patientContext, context, uri.getQueryParameter("csn"));
            }
            case "appointmentdetails": {
                IAppointmentComponentAPI api = provider.get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
                return api == null ? null : api.getFutureAppointmentActivityIntent(patientContext, context,
                        uri.getQueryParameter("csn"), uri.getQueryParameter("orgid"));
            }
            case "clinical/testresults": {
                ITestResultsComponentAPI api = provider.get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
                return api == null ? null : fragmentIntent(context, api.getTestResultsFragment(patientContext, null));
            }
            case "testresults/detail": {
                ITestResultDetailComponentAPI api = provider.get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                return api == null ? null : api.getTestResultDetailIntent(patientContext, null, context, uri.getQueryParameter("id"),
                        uri.getQueryParameter("name"), null, uri.getQueryParameter("extid"), uri.getQueryParameter("name"));
            }
            case "careteam": {
                ICareTeamComponentAPI api = provider.get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
                return api == null || patientContext == null ? null : fragmentIntent(context, api.getFullscreenCareTeamFragment(patientContext, null));
            }
            case "documentcenter": {
                IMyDocumentsComponentAPI api = provider.get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
                return api == null ? null : fragmentIntent(context, api.getMyDocumentsFragment(patientContext, context));
            }
            case "trackmyhealth": {
                ITrackMyHealthComponentAPI api = provider.get(ComponentAPIKey.TrackMyHealth, ITrackMyHealthComponentAPI.class);
                return api == null ? null : api.getTrackMyHealthActivityIntent(patientContext, context);
            }
            case "medications": {
                IMedicationsBridgingComponentAPI api = provider.get(ComponentAPIKey.MyChartRef, IMedicationsBridgingComponentAPI.class);
                return api == null || api.shouldDisableOutpatientMeds() ? null : fragmentIntent(context, api.getMedicationsFragment());
            }
            case "healthsummary": {
                IHealthSummaryBridgingComponentAPI api = provider.get(ComponentAPIKey.MyChartRef, IHealthSummaryBridgingComponentAPI.class);
                return api == null ? null : new Intent(context, HealthSummaryActivity.class);
            }
            case "todo": {
                IToDoComponentAPI api = provider.get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                return api == null || patientContext == null ? null : fragmentIntent(context, api.getToDoFragment(patientContext, false));
            }
            case "messages":
                return queryIntent(context, MessagesActivity.class, uri);
            case "attachment":
                return queryIntent(context, AttachmentLauncherActivity.class, uri);
            case "tiff":
                return queryIntent(context, TiffLauncherActivity.class, uri);
            case "billing/summary":
                return new Intent(context, BillingActivity.class);
            case "billing/makepayment":
                return queryIntent(context, BillPaymentActivity.class, uri);
            case "accountsettings":
                return AccountSettingsActivity.makeIntent(context);
            case "changepassword":
                return PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordReset);
            case "telehealth":
            case "contactverification":
            case "emailverification": {
                // No screen of the app's own: the organisation's web pages show what the link names.
                Intent intent = SpringboardItem.GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
                ComponentActivity.addExtra(intent, "KEY_GENERIC_LINK", uri.toString());
                return intent;
            }
            case "scheduling":
                return ScheduleStartActivity.makeIntent(context, ScheduleStartActivity.LaunchSource.DEEP_LINK);
            case "onmyway":
                return new Intent(context, WebOnMyWayActivity.class);
            default:
                return null;
        }
    }

    /**
     * @return An Intent for the screen that reads the link's query parameters ("queryparameters").
     */
    private static Intent queryIntent(Context context, Class<?> screen, Uri uri) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            parameters.add(new Parameter(name, uri.getQueryParameter(name)));
        }
        return new Intent(context, screen).putParcelableArrayListExtra("queryparameters", parameters);
    }

    /**
     * Makes the person the active one, when the signed-in account lists that person.
     */
    public static void switchCurrentPerson(Context context, IPEPerson person) {
        if (person == null) {
            return;
        }
        List<IPEPerson> persons = FeatureAccess.getPersonManager().getPersonList();
        for (int i = 0; i < persons.size(); i++) {
            String identifier = persons.get(i).getIdentifier();
            if (identifier != null && identifier.equals(person.getIdentifier())) {
                FeatureAccess.getPersonManager().setActivePerson(context, i);
                return;
            }
        }
    }

    /**
     * @param subdomain  the feature and its path, e.g. "testresults/detail", optionally with query
     *                   parameters of its own
     * @param parameters query parameters to add, or null
     * @return The epichttp link, e.g. epichttp://testresults/detail?id=12.
     */
    public static String constructEpicHttpDeepLinkUrl(String subdomain, Map<String, String> parameters) {
        Uri.Builder builder = Uri.parse(toLink(subdomain == null ? "" : subdomain)).buildUpon();
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return builder.build().toString();
    }

    public static String buildDeepLink(String feature, Map<String, String> parameters) {
        return constructEpicHttpDeepLinkUrl(feature, parameters);
    }

    public static String buildLink(String feature, Map<String, String> parameters) {
        return constructEpicHttpDeepLinkUrl(feature, parameters);
    }

    public static Intent getDeepLinkIntent(Context context, String link) {
        return makeIntentForActivity(link, null, context);
    }

    /**
     * @return The link that arrived while no user was signed in, which the login opens once it is
     * done; null when there is none.
     */
    public static IDeepLink getDeepLinkPendedForLogin() {
        IWPDeepLink pending = WPAPIDeepLinkManager.getPendingDeepLink();
        if (pending instanceof IDeepLink) {
            // A resolved link keeps its organisation and options.
            return (IDeepLink) pending;
        }
        return pending == null || pending.getUrl() == null ? null : new DeepLink(pending.getUrl());
    }

    private static String toLink(String activityKey) {
        return activityKey.contains("://") ? activityKey : SCHEME + "://" + activityKey;
    }

    /**
     * @return Host and path of the link in lower case, e.g. billing/summary.
     */
    private static String getFeature(Uri uri) {
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath();
        String feature = path != null && path.length() > 1 ? host + path : host;
        if (feature.endsWith("/")) {
            feature = feature.substring(0, feature.length() - 1);
        }
        return feature.toLowerCase(Locale.ROOT);
    }

    private static Intent fragmentIntent(Context context, Fragment fragment) {
        return fragment == null ? null : ComponentActivity.makeIntent(context, fragment);
    }

    /**
     * @return Whether the app was opened from a push notification whose link still waits to be
     * followed.
     */
    public static boolean hasPendingPushNotification() {
        return PushNotificationManager.getInstance().getOrganizationId() != null;
    }
}
