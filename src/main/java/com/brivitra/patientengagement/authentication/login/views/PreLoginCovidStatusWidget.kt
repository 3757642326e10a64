/*
 * The pre-login status an organization shows on its login card, from the model the server keeps
 * up to date; nothing is drawn until the model has arrived.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
internal fun PreLoginCovidStatusWidget(liveModel: LiveModel?, entry: IPEPhonebookEntry, theme: IPETheme, modifier: Modifier) {
    liveModel ?: return
    MyChartText(text = entry.organizationName ?: "", modifier = modifier.padding(horizontal = 24.dp), fontRamp = FontRamp.Subtle)
}
