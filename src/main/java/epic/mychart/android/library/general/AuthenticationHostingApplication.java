package epic.mychart.android.library.general;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider.InlineEducationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity.AccountManagementType;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The library's side of a login: LoginHelper authenticates with the organisation's server, and this
 * host opens the session for the answer (the user and the people on the account), runs the
 * library's own login tasks and marks the user as signed in at the end.
 */
public class AuthenticationHostingApplication implements IAuthenticationComponentHostingApplication {

    private static final String ACTION_BRANDING_SETTINGS_TASKS_COMPLETE =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE";
    private static final String ACTION_MY_CHART_REF_TASKS_COMPLETE =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE";
    private static final String EXTRA_MY_CHART_REF_TASKS_COMPLETE = "IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE";

    private final Context mContext;

    public AuthenticationHostingApplication(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean isHeadlessAuthDisabled() {
        return false;
    }

    /**
     * Secondary login (passcode and biometrics) is offered unless the app's branding or the
     * organisation turns it off.
     */
    @Override
    public boolean isSecondaryLoginFeatureAvailable() {
        return !mContext.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login)
                && !WebServer.getWebServer(mContext).isSecondaryLoginDisabled();
    }

    @Override
    public boolean isPasscodeLoginFeatureAvailable() {
        return isSecondaryLoginFeatureAvailable();
    }

    @Override
    public boolean isBiometricLoginFeatureAvailable() {
        return isSecondaryLoginFeatureAvailable();
    }

    /**
     * Opens the session: the organisation the login went to, with the user the server described. The
     * organisation offers education of every kind (inline education) when the user holds its point.
     */
    @Override
    public void onInitialLoginCompleted(Context context, AuthenticateResponse response, IPEPhonebookEntry phonebookEntry,
                                        String pushNotificationDetails) {
        WebServer server = phonebookEntry instanceof WebServer ? (WebServer) phonebookEntry : WebServer.getWebServer(context);
        WebServer.currentServer = server;
        MyChartUser data = response.getUserData();
        UserAccount user = new UserAccount(server, data.getAccountId(), data.getName(), data.getNickname(), securityPoints(data));
        ContextProvider.get().setContext(server, Collections.<IPEUser>singletonList(user));
        ContextProvider.get().setPersonList(server, user, Collections.singletonList(user));
        InlineEducationContextProvider.getInlineEducationContextProviderInstance().setAvailableContexts(server.isFeatureAvailable(SupportedFeature.EDUCATION)
                ? EnumSet.allOf(InlineEducationType.class) : EnumSet.noneOf(InlineEducationType.class));
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.PARTIALLY_AUTHENTICATED);
    }

    /**
     * The people on the account: the user first, then the others the user may act for.
     */
    @Override
    public void onPatientsLoaded(List<? extends MyChartPatient> patients, int accessVersion) {
        IPEUser user = SessionUtil.getCurrentUser();
        WebServer server = SessionUtil.getCurrentOrganization();
        if (user == null || server == null) {
            return;
        }
        List<IPEPerson> persons = new ArrayList<>();
        persons.add(user);
        for (MyChartPatient patient : patients) {
            if (!user.getIdentifier().equals(patient.getAccountId())) {
                persons.add(new PatientAccess(patient.getAccountId(), patient.getName(), patient.getNickname(), 0,
                        securityPoints(patient), null, false, null));
            }
        }
        ContextProvider.get().setPersonList(server, user, persons);
    }

    /**
     * The branding ships with the app's resources, so nothing is fetched. LoginHelper waits for the
     * completion on a receiver of the app's own package.
     */
    @Override
    public void performLoadingBrandingTasks(Context context) {
        context.sendBroadcast(new Intent(ACTION_BRANDING_SETTINGS_TASKS_COMPLETE).setPackage(context.getPackageName()));
    }

    /**
     * The custom strings are the app's own resources (CustomStrings), ready without a request.
     */
    @Override
    public void loadCustomStrings(Function1<? super Boolean, Unit> callback) {
        callback.invoke(true);
    }

    @Override
    public void performAsyncLoginTasks(Context context) {
        Intent intent = new Intent(ACTION_MY_CHART_REF_TASKS_COMPLETE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MY_CHART_REF_TASKS_COMPLETE, true);
        context.sendBroadcast(intent);
    }

    @Override
    public Intent getPasswordChangeExpireActivity(Context context) {
        return null;
    }

    @Override
    public boolean handleLoginCompleted(Context context, boolean isWithCentral) {
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        RegistrationIntentService.register(context);
        return true;
    }

    @Override
    public IPETheme convertLegacyCacheStringToTheme(String cacheString) {
        return null;
    }

    @Override
    public String getLegacyCacheStringForTheme(IPETheme theme) {
        return null;
    }

    @Override
    public boolean canLaunchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry) {
        return phonebookEntry instanceof WebServer;
    }

    @Override
    public boolean canLaunchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry) {
        return phonebookEntry instanceof WebServer;
    }

    @Override
    public boolean canLaunchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry) {
        return phonebookEntry instanceof WebServer;
    }

    @Override
    public boolean canLaunchSignUpWorkflow(IPEPhonebookEntry phonebookEntry) {
        return phonebookEntry instanceof WebServer;
    }

    @Override
    public void launchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme) {
        launch(context, phonebookEntry, AccountManagementType.UsernameRecovery);
    }

    @Override
    public void launchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme) {
        launch(context, phonebookEntry, AccountManagementType.PasswordRecovery);
    }

    @Override
    public void launchSignUpWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme, Map<String, String> launchArgs) {
        launch(context, phonebookEntry, AccountManagementType.SignUp);
    }

    private static void launch(Context context, IPEPhonebookEntry phonebookEntry, AccountManagementType type) {
        Intent intent = AccountManagementWebViewActivity.createIntent(context, (WebServer) phonebookEntry, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static List<String> securityPoints(MyChartPatient patient) {
        return patient.getSecurityPoints() == null ? Collections.<String>emptyList() : patient.getSecurityPoints();
    }
}
