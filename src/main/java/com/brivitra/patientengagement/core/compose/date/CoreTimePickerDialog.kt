/*
 * Shows a twelve-hour time picker inside an alert dialog, with OK and Cancel labels colored from
 * the current branded theme. One remembered picker state is shared by the picker and the OK
 * handler, so the selection callback receives whatever the user last set.
 */
package com.brivitra.patientengagement.core.compose.date

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * Core Time Picker Dialog
 *
 * Displays a material3 TimePicker in a dialog with themed OK/Cancel buttons.
 * OK button invokes [onTimeSelected] with the picked state; the dialog is also
 * dismissed via [onDismiss] in both cases.
 *
 * @param initialHour Initial hour (0-23) shown in the picker
 * @param initialMinute Initial minute (0-59) shown in the picker
 * @param onTimeSelected Called with the chosen [TimePickerState] when OK is tapped
 * @param onDismiss Called when either OK or Cancel is tapped
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CoreTimePickerDialog(
    initialHour: Int = 0,
    initialMinute: Int = 0,
    onTimeSelected: (TimePickerState) -> Unit,
    onDismiss: () -> Unit
) {
    // Read once per composition, and both button label colors come from it.
    val theme = PEThemeProvider.getCurrentPETheme()

    // Setting is24Hour to false forces AM/PM display, but initialHour is still 0-23, so 13 shows
    // as 1 PM. The state is remembered, so new initial values do not reset a picker already on
    // screen.
    val state = rememberTimePickerState(
        initialHour = initialHour,
        initialMinute = initialMinute,
        is24Hour = false
    )

    // Back or an outside tap calls only onDismiss. OK calls onTimeSelected first, then onDismiss,
    // so the caller reads the state before the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onTimeSelected(state)
                onDismiss()
            }) {
                Text(
                    text = stringResource(id = R.string.wp_generic_ok),
                    color = theme.getBrandedColor(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = stringResource(id = R.string.wp_generic_cancel),
                    color = theme.getBrandedColor(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                )
            }
        },
        text = {
            TimePicker(state = state)
        }
    )
}

/**
 * An hour of 0 shows as 12:00 AM in this preview.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Preview
@Composable
private fun CoreTimePickerDialogPreview() {
    CoreTimePickerDialog(
        initialHour = 0,
        initialMinute = 0,
        onTimeSelected = {},
        onDismiss = {}
    )
}
