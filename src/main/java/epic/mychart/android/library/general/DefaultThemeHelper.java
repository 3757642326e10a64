package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * The application's own theme, for screens that must not take the organisation's theme.
 */
public final class DefaultThemeHelper {

    private DefaultThemeHelper() {
    }

    /**
     * @return A theme whose colours are the app's branding colours.
     */
    public static IPETheme getDefaultTheme() {
        return BrandingTheme::getBrandedColor;
    }
}
