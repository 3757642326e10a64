/*
 * The body of a captured workflow step: a heading, an optional line of text under it, and any
 * further content the step adds below them.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun BasicBodyView(
    headerText: String,
    contentText: String? = null,
    content: @Composable () -> Unit = ComposableSingletonsBasicBodyViewKt.emptyContent,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        MyChartText(headerText, Modifier.semantics { heading() }, FontRamp.H2)
        contentText?.let { MyChartText(it) }
        content()
    }
}

/** A body of a title and one line of text. */
@Composable
fun BasicBodyView(title: String, body: String) {
    BasicBodyView(headerText = title, contentText = body)
}
