package com.brivitra.patientengagement.core.compose

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * A fixed theme for Compose previews, where no organisation or session is available.
 */
object PreviewTheme : IPETheme {

    override fun getBrandedColor(context: Context?, brandedColor: IPETheme.BrandedColor?): Int =
        when (brandedColor) {
            IPETheme.BrandedColor.BACKGROUND_COLOR -> Color.WHITE
            IPETheme.BrandedColor.TINT_COLOR,
            IPETheme.BrandedColor.LINK_COLOR,
            IPETheme.BrandedColor.BAR_TINT_COLOR,
            IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR,
            IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR,
            IPETheme.BrandedColor.LOGIN_BUTTON_COLOR,
            IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR,
            IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR,
            IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR -> 0xFF1565C0.toInt()
            IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR,
            IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR -> 0xFFC62828.toInt()
            IPETheme.BrandedColor.POSITIVE_TEXT_COLOR,
            IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR -> 0xFF2E7D32.toInt()
            IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR -> 0xFFFDECEA.toInt()
            IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR -> 0xFFE8F5E9.toInt()
            IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR -> 0xFFFFF4E5.toInt()
            IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR -> 0xFFE3F2FD.toInt()
            IPETheme.BrandedColor.BAR_TEXT_COLOR,
            IPETheme.BrandedColor.BAR_BUTTON_COLOR,
            IPETheme.BrandedColor.HEADER_TEXT_COLOR,
            IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR,
            IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR,
            IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR -> Color.WHITE
            else -> Color.DKGRAY
        }
}
