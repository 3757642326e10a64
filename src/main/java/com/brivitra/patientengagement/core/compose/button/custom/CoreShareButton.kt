/*
 * Builds a pill-shaped "share" button on top of CoreViewButton, with a branded share icon followed
 * by a localized label in the link font ramp. The caller's onClick and modifier pass straight
 * through to CoreViewButton. The theme is read from PEThemeProvider at composition time, so the
 * icon tint follows the active theme.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun CoreShareButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val currentTheme = PEThemeProvider.currentTheme
    // RoundedCornerShape(50) is a percentage of the button's height, so the ends are fully
    // rounded.
    CoreViewButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(50)) {
        // The icon has no content description because the text beside it already names the action.
        // Its tint uses the branded link color to match the link-styled label.
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = currentTheme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR)
        )

        MyChartText(
            text = stringResource(R.string.wp_file_view_share),
            fontRamp = FontRamp.Link
        )
    }
}

@Preview
@Composable
private fun ShareButtonPreview() {
    CoreShareButton(onClick = {})
}
