/*
 * Previews a core composable in the light and the dark theme.
 */
package com.brivitra.patientengagement.core.compose.date

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Light")
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class CorePreviewConfig
