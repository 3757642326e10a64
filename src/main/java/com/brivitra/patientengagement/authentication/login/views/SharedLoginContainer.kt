/*
 * Renders a full-width Compose button that starts a passkey sign-in by running the click handler
 * held in a LocalPasskeyModel, with default spacing of 16 dp above and 12 dp on each side.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

@Composable
fun LocalPasskeyLoginButton(
    context: Context,
    localPasskeyModel: OrganizationCardViewModel.LocalPasskeyModel,
    theme: IPETheme?,
    horizontalPadding: Dp = 12.dp,
    topPadding: Dp = 16.dp
) {
    // Top padding is applied before horizontal padding, so both act as outer spacing around the
    // full-width button; the key icon is fetched through the given Context on every composition,
    // and each click goes straight to the model's onClick.
    CoreButton(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topPadding)
            .padding(horizontal = horizontalPadding),
        enabled = true,
        text = stringResource(R.string.wp_login_log_in_with_passkey),
        tone = ButtonTone.POSITIVE,
        priority = ButtonPriority.SECONDARY,
        drawable = AppCompatResources.getDrawable(context, R.drawable.wp_person_with_key),
        theme = theme,
        onClick = { localPasskeyModel.onClick.invoke() }
    )
}
