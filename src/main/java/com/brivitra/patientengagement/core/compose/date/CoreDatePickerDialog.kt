/*
 * Shows a Material 3 date picker dialog that starts on an optional date in epoch milliseconds. It
 * reports the chosen value through onDateSelected only when the confirm button is pressed, and
 * every way of closing it ends in onDismiss.
 */
package com.brivitra.patientengagement.core.compose.date

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CoreDatePickerDialog(
    selectedDate: Long? = null,
    onDateSelected: (selectedDate: Long?) -> Unit,
    onDismiss: () -> Unit
) {

    val currentTheme = PEThemeProvider.currentTheme
    // The remembered state reads selectedDate only on first composition, so later changes to the
    // argument do not move the selection; null starts with no day chosen.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = selectedDate)

    // Confirm passes the current selection, which may be null, before calling onDismiss, so the
    // caller gets the date before the close. Cancel and outside taps call only onDismiss, leaving
    // the caller's date unchanged.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDateSelected(datePickerState.selectedDateMillis)
                onDismiss()
            }) {
                Text(
                    text = stringResource(id = R.string.wp_generic_ok),
                    color = currentTheme.getBrandedColor(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = stringResource(id = R.string.wp_generic_cancel),
                    color = currentTheme.getBrandedColor(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                )
            }
        },
    ) {
        DatePicker(state = datePickerState)
    }
}

@CorePreviewConfig
@Composable
private fun CoreDatePickerDialogPreview() {
    // No selectedDate is passed, so the preview opens with no day selected.
    CoreDatePickerDialog(
        onDateSelected = { /* No-op */ },
        onDismiss = { /* No-op */ }
    )
}
