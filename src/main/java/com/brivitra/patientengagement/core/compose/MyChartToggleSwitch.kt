package com.brivitra.patientengagement.core.compose

import android.content.Context
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * A switch showing an on/off state in the theme's tint colour. It only shows the state: the row
 * around it handles the tap, so the switch itself takes no clicks.
 */
@Composable
fun MyChartToggleSwitch(context: Context, isOn: Boolean, theme: IPETheme) {
    val tintColor = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR))
    Switch(
        checked = isOn,
        onCheckedChange = null,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = tintColor,
            checkedBorderColor = tintColor
        )
    )
}
