/*
 * Holds a reusable composable that shows a username string in the subtle font style, with its
 * semantics cleared so accessibility services skip the visible text.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

internal object ComposableSingletonsEpicIDLabelKt {
  internal val subtleUsernameText: @Composable (String) -> Unit = { usernameText ->
    MyChartText(usernameText, Modifier.clearAndSetSemantics {}, FontRamp.Subtle)
  }
}
