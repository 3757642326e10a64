/*
 * Holds a reusable composable for a column scope that renders the app preferences menu item and
 * passes the given dismiss callback straight through.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences

internal object ComposableSingletonsForgotLoginInformationScreenKt {
  internal val appPreferencesMenuItem: @Composable ColumnScope.(() -> Unit) -> Unit = { onDismiss ->
    CoreBarMenuItemAppPreferences(onDismiss)
  }
}
