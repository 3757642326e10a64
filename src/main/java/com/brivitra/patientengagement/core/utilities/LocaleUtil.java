package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.util.Locale;

/**
 * The locales the components format and read text in, as the registered MyChartRef component
 * sets them; the device locale while none is registered.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    private static IMyChartRefComponentAPI getRefApi() {
        return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
    }

    /**
     * @return The locale dates and numbers are formatted in.
     */
    public static Locale getFormatterLocale() {
        IMyChartRefComponentAPI api = getRefApi();
        return api == null ? Locale.getDefault() : api.getFormatterLocale();
    }

    /**
     * @return The locale of the app's language.
     */
    public static Locale getLanguageLocale() {
        IMyChartRefComponentAPI api = getRefApi();
        return api == null ? Locale.getDefault() : api.getLanguageLocale();
    }

    /**
     * @return The app's language as the organisation's server names it in its commands.
     */
    public static PELocale currentPELocale() {
        return new PELocale(getLanguageLocale());
    }

    /**
     * @return True when the context lays out right to left.
     */
    public static boolean isRightToLeft(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
