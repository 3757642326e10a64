package com.brivitra.patientengagement.core.session

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.PETextStyle

/**
 * The organisation's branding colours.
 */
interface IPETheme {

    enum class BrandedColor {
        UNKNOWN,
        BACKGROUND_COLOR,
        TINT_COLOR,
        LINK_COLOR,
        STATUS_BAR_TINT_COLOR,
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        BAR_BUTTON_COLOR,
        TAB_BAR_SELECTED_ITEM_COLOR,
        HEADER_BACKGROUND_COLOR,
        HEADER_TEXT_COLOR,
        LOGIN_BUTTON_COLOR,
        LOGIN_BUTTON_TEXT_COLOR,
        SIGNUP_BUTTON_COLOR,
        SIGNUP_BUTTON_TEXT_COLOR,
        POSITIVE_BUTTON_COLOR,
        POSITIVE_BUTTON_TEXT_COLOR,
        NEGATIVE_BUTTON_COLOR,
        NEGATIVE_BUTTON_TEXT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        INCONCLUSIVE_BUTTON_COLOR,
        POSITIVE_BACKGROUND_COLOR,
        POSITIVE_TEXT_COLOR,
        POSITIVE_SEMANTIC_COLOR,
        NEGATIVE_BACKGROUND_COLOR,
        NEGATIVE_TEXT_COLOR,
        WARNING_BACKGROUND_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR,
        UNREAD_INDICATOR_COLOR,
        UNREAD_INDICATOR_DOT_COLOR,
        PERSON_COLOR_1,
        PERSON_COLOR_2,
        PERSON_COLOR_3,
        PERSON_COLOR_4,
        PERSON_COLOR_5,
        PERSON_COLOR_6,
        PERSON_COLOR_7,
        PERSON_TEXT_COLOR_1,
        PERSON_TEXT_COLOR_2,
        PERSON_TEXT_COLOR_3,
        PERSON_TEXT_COLOR_4,
        PERSON_TEXT_COLOR_5,
        PERSON_TEXT_COLOR_6,
        PERSON_TEXT_COLOR_7
    }

    /**
     * @return The organisation's colour for the role, as an ARGB int.
     */
    fun getBrandedColor(context: Context?, brandedColor: BrandedColor?): Int

    /**
     * @return The organisation's colour for the role, for Compose.
     */
    @Composable
    fun getBrandedColor(brandedColor: BrandedColor): Color = Color(getBrandedColor(LocalContext.current, brandedColor))

    /**
     * @return True when the organisation turns the To Do theme off.
     */
    fun shouldTurnOffToDoTheme(context: Context?): Boolean = false

    /**
     * @return The name of the theme the organisation's web pages are shown in; null for the
     * default one.
     */
    fun currentThemeName(): String? = null

    /**
     * @return The names of the themes the organisation's web pages can be shown in; none when the
     * organisation has only its default one.
     */
    fun getAvailableThemeNames(): List<String> = emptyList()

    /**
     * Shows the organisation's web pages in the named theme from now on; an organisation with only
     * its default theme has nothing to switch.
     */
    fun updateCurrentThemeName(themeName: String) {}

    /**
     * @return The colours of text set in the font ramp.
     */
    fun getTextStyle(fontRamp: FontRamp): PETextStyle = PETextStyle(fontRamp)
}
