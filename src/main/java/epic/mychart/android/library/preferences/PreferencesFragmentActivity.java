/*
 * Hosts the settings screen. On creation it takes the current organization's theme, or the default
 * theme when there is none, colors the action bar and status bar with its branded colors, and then
 * puts a new SettingsFragment into the activity's content area.
 */
package epic.mychart.android.library.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.general.DefaultThemeHelper;
import epic.mychart.android.library.utilities.StatusBarColorHelper;

/**
 * A PreferencesActivity that uses fragment transactions.
 */
public class PreferencesFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme == null) {
            theme = DefaultThemeHelper.getDefaultTheme();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar can be absent depending on the window theme, so only the status bar
            // is colored in that case.
            int barTintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            actionBar.setBackgroundDrawable(new ColorDrawable(barTintColor));
        }

        int statusBarTintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        StatusBarColorHelper.setStatusBarColor(this, statusBarTintColor);

        // replace rather than add, so a recreated activity ends with one SettingsFragment in
        // android.R.id.content.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
