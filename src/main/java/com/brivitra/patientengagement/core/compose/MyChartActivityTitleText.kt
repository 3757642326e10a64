package com.brivitra.patientengagement.core.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * A screen's title in the top bar: one line, in the theme's bar text colour, read as a heading.
 */
@Composable
fun MyChartActivityTitleText(title: String, theme: IPETheme, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier.semantics { heading() },
        color = Color(theme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.BAR_TEXT_COLOR)),
        style = FontRamp.H4.textStyle,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
