/*
 * Previews a composable in the light and the dark theme, at the default and a large font scale.
 */
package com.brivitra.patientengagement.core.compose

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Light")
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Large font", fontScale = 1.5f)
annotation class FlexibleDarkModePreviews
