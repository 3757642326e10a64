/*
 * Shows a confirmation dialog before a file share, unless the warning has been turned off, in
 * which case it hides itself and runs the share callback at once. The caller owns
 * isPresentedState, and every way out of the dialog sets it to false. Both "yes" buttons go
 * through onShare, which can turn the warning off through refApi before sharing. The "no" button
 * and dismissing the dialog only hide it.
 */
package com.brivitra.patientengagement.core.compose.alert

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

@Composable
fun ShareWarningAlert(isPresentedState: MutableState<Boolean>, theme: IPETheme?, onAllowShare: () -> Unit) {
    // This check runs on every recomposition. When refApi is null, shouldShowShareWarning returns
    // true, so the dialog is shown.
    val shouldShowAlert = shouldShowShareWarning()

    // Warning disabled: allow the share right away without showing the dialog
    if (!shouldShowAlert) {
        // Clearing the flag here matches what the dialog buttons do, so the caller sees the same
        // end state whether or not the dialog appeared.
        LaunchedEffect(Unit) {
            isPresentedState.value = false
            onAllowShare()
        }
        return
    }

    AlertDialog(
        onDismissRequest = { onDismiss(isPresentedState) },
        confirmButton = {
            Column(modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
                // The first button passes true, which turns the warning off before sharing; the
                // second passes false and shares this one time only.
                CoreButton(
                    { onShare(onAllowShare, isPresentedState, true) },
                    modifier = Modifier.padding(2.dp),
                    priority = ButtonPriority.TERTIARY,
                    tone = ButtonTone.NEUTRAL,
                    text = stringResource(R.string.wp_generic_file_share_warning_yes_dont_ask_again),
                    theme = theme,
                )
                CoreButton(
                    { onShare(onAllowShare, isPresentedState, false) },
                    modifier = Modifier.padding(2.dp),
                    priority = ButtonPriority.TERTIARY,
                    tone = ButtonTone.NEUTRAL,
                    text = stringResource(R.string.wp_core_generic_yes),
                    theme = theme,
                )
                CoreButton(
                    { onDismiss(isPresentedState) },
                    modifier = Modifier.padding(2.dp),
                    priority = ButtonPriority.TERTIARY,
                    tone = ButtonTone.NEGATIVE,
                    text = stringResource(R.string.wp_core_generic_no),
                    theme = theme,
                )
            }
        },
        title = { MyChartText(stringResource(R.string.wp_generic_file_share_warning, getAppDisplayName())) }
    )
}

/**
 * The order is: turn off the warning if asked, hide the dialog, then share. If refApi is null the
 * disable call is skipped, so the warning still shows next time.
 */
private fun onShare(onAllowShare: () -> Unit, isPresentedState: MutableState<Boolean>, disableWarning: Boolean) {
    if (disableWarning) {
        refApi?.disableShareWarning()
    }
    isPresentedState.value = false
    onAllowShare()
}

/**
 * Used by both the "no" button and onDismissRequest; onAllowShare is never called here, so no
 * share happens.
 */
private fun onDismiss(isPresentedState: MutableState<Boolean>) {
    isPresentedState.value = false
}

@Preview
@Composable
fun ShareWarningAlertPreview () {
    // Starts as true so the preview renders the open dialog, with a null theme and an empty share
    // callback.
    val isPresentedState = remember { mutableStateOf(true) }
    ShareWarningAlert(isPresentedState, null,  {})
}

/**
 * Falls back to an empty string when applicationApi or its result is null, so the title is
 * formatted with an empty name.
 */
private fun getAppDisplayName(): String {
    return applicationApi?.getAppDisplayName(applicationApi?.appContext) ?: ""
}

/**
 * Defaults to true when refApi is null, so the user is still asked before sharing.
 */
private fun shouldShowShareWarning(): Boolean {
    return refApi?.shouldShowShareWarning() ?: true
}
