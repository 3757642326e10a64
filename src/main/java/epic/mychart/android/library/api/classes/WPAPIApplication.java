package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;

import epic.mychart.android.library.general.AuthenticationHostingApplication;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the library up for the hosting application: keeps the application context, registers the
 * component implementations with ComponentAPIProvider, and holds application-wide settings
 * (screenshots, the activity shown on idle timeout).
 */
public final class WPAPIApplication {

    private static final String TAG = "WPAPIApplication";
    private static final String PREFERENCES = "epic.mychart.android.library.api.classes.WPAPIApplication";
    private static final String KEY_SCREENSHOTS = "ScreenshotsEnabled";

    /**
     * The component implementations of the library, by the keys they serve. They are looked up by
     * name so that a component left out of a build is simply not registered.
     */
    private static final String[][] COMPONENTS = {
            {"epic.mychart.android.library.utilities.MyChartRefComponentAPI",
                    "MyChartRef", "Application", "DeepLinkManager", "Appointment", "QuestionnairesBridging",
                    "TrackMyHealth", "TestResultDetail", "HappyTogether", "HappyTogetherOrgPopup", "NativeMessages"},
            {"com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI", "MyChartNow"},
            {"com.brivitra.patientengagement.todo.component.ToDoComponentAPI", "ToDo"},
            {"com.brivitra.patientengagement.testresults.TestResultsComponentAPI", "TestResults"},
            {"com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI", "InfectionControl"},
            {"com.brivitra.patientengagement.mydocuments.MyDocumentsComponentAPI", "MyDocuments"},
            {"com.brivitra.patientengagement.careteam.CareTeamComponentAPI", "CareTeam"},
            {"com.brivitra.patientengagement.homepage.HomePageComponentAPI", "HomePage"},
            {"com.brivitra.patientengagement.onboarding.OnboardingComponentAPI", "Onboarding"},
            {"com.brivitra.patientengagement.education.EducationComponentAPI", "Education"},
            {"com.brivitra.patientengagement.authentication.AuthenticationComponentAPI", "Authentication"},
    };

    private static WPAPIApplication sApplication;

    private final Context mContext;
    private Class<? extends Activity> mIdleTimeoutActivityClass;

    private WPAPIApplication(Context context) {
        mContext = context;
    }

    /**
     * Sets the library up for the application; a second call for the same application does nothing.
     */
    public static synchronized void initializeApplication(Application application) {
        Context context = application.getApplicationContext();
        if (sApplication != null && sApplication.mContext == context) {
            return;
        }
        sApplication = new WPAPIApplication(context);
        MyChartManager.applicationContext = context;
        UrlProvider.getInstance().initialize(context);
        UserAgentProvider.getInstance().initialize(context);
        registerComponents();
        IAuthenticationComponentHostingApplication.setInstance(new AuthenticationHostingApplication(context));
    }

    /**
     * @return The library's application object, or null before initializeApplication.
     */
    public static WPAPIApplication getApplication() {
        return sApplication;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Sets the activity started when the signed-in session times out; null starts none.
     */
    public void setIdleTimeoutActivityClass(Class<? extends Activity> activityClass) {
        mIdleTimeoutActivityClass = activityClass;
    }

    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        return mIdleTimeoutActivityClass;
    }

    /**
     * Allows or blocks screenshots (and the recent-apps preview) of the activity and remembers the
     * choice for the library's own screens.
     */
    public static void setScreenshotEnabled(Activity activity, boolean enabled) {
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        getPreferences(activity).edit().putBoolean(KEY_SCREENSHOTS, enabled).apply();
    }

    /**
     * @return Whether screenshots were last allowed; false until setScreenshotEnabled is called.
     */
    public static boolean isScreenshotEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_SCREENSHOTS, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void registerComponents() {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        Map<String, IComponentAPI> instances = new HashMap<>();
        for (String[] component : COMPONENTS) {
            IComponentAPI api = instances.get(component[0]);
            if (api == null) {
                try {
                    api = (IComponentAPI) Class.forName(component[0]).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | LinkageError e) {
                    Log.i(TAG, "Component not in this build: " + component[0]);
                    continue;
                }
                instances.put(component[0], api);
            }
            for (int i = 1; i < component.length; i++) {
                provider.register(ComponentAPIKey.valueOf(component[i]), api);
            }
        }
    }
}
