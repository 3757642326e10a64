package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import androidx.preference.EditTextPreference;
import androidx.preference.SwitchPreference;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocaleUtil;

/**
 * The app preferences screen (the app's app-preferences intent) turns screenshots on for the
 * window and keeps the choice when opened again, and a language typed there becomes the library's
 * language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesJobTest {

    @Test
    public void screenshotsAndLanguageAreApplied() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        Intent intent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class)
                .getAppPreferencesIntent(app);
        assertEquals(PreferencesFragmentActivity.class.getName(), intent.getComponent().getClassName());
        PreferencesFragmentActivity activity = Robolectric.buildActivity(PreferencesFragmentActivity.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        SwitchPreference screenshots = fragment.findPreference(app.getString(R.string.wp_key_preferences_screenshots));
        screenshots.performClick();
        assertTrue(MyChartManager.getMyChartManager().isScreenshotEnabledInternal());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        PreferencesFragmentActivity reopened = Robolectric.buildActivity(PreferencesFragmentActivity.class, intent).setup().get();
        assertTrue(((SettingsFragment) reopened.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .<SwitchPreference>findPreference(app.getString(R.string.wp_key_preferences_screenshots)).isChecked());
        screenshots.performClick();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        EditTextPreference language = fragment.findPreference(app.getString(R.string.wp_key_preferences_custom_locale));
        language.callChangeListener("fr-CA");
        assertEquals(new Locale("fr", "CA"), LocaleUtil.getLanguageLocale());
        language.callChangeListener("");
        assertEquals(Locale.getDefault(), LocaleUtil.getLanguageLocale());
    }
}
