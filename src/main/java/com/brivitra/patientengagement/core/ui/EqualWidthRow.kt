/*
 * A row that splits its width equally among its children and is as tall as the tallest one.
 */
package com.brivitra.patientengagement.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints

@Composable
fun EqualWidthRow(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        if (measurables.isEmpty()) {
            return@Layout layout(constraints.minWidth, constraints.minHeight) {}
        }
        val cellWidth = constraints.maxWidth / measurables.size
        val placeables = measurables.map {
            it.measure(Constraints(minWidth = cellWidth, maxWidth = cellWidth, maxHeight = constraints.maxHeight))
        }
        val height = placeables.maxOf { it.height }.coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(cellWidth * placeables.size, height) {
            placeables.forEachIndexed { index, placeable -> placeable.placeRelative(index * cellWidth, 0) }
        }
    }
}
