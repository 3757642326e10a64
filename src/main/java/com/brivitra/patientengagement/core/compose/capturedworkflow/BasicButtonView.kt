/*
 * The buttons at the bottom of a captured workflow step, one under the other; a button whose
 * loading state is set shows a spinner in its place.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

data class ButtonDetail(
    val text: String,
    val onClick: () -> Unit,
    val priority: ButtonPriority = ButtonPriority.PRIMARY,
    val tone: ButtonTone = ButtonTone.POSITIVE,
    val isLoading: MutableState<Boolean>? = null,
    val enabled: Boolean = true,
) {
    /** The same button named by its title and tone. */
    constructor(buttonTitle: String, onClick: () -> Unit, priority: ButtonPriority, buttonTone: ButtonTone) :
        this(buttonTitle, onClick, priority, buttonTone, null)
}

@Composable
fun BasicButtonView(buttons: List<ButtonDetail>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        buttons.forEach { button ->
            if (button.isLoading?.value == true) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                CoreButton(
                    onClick = button.onClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = button.enabled,
                    text = button.text,
                    priority = button.priority,
                    tone = button.tone,
                )
            }
        }
    }
}
