/*
 * A tappable card with an icon and a line of text, for a choice the user can make.
 */
package com.brivitra.patientengagement.core.ui.buttons

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText

@Composable
fun InteractableCard(
    @DrawableRes iconId: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier.clickable(role = Role.Button, onClick = onClick), elevation = 2.dp) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painter = painterResource(iconId), contentDescription = null, modifier = Modifier.size(32.dp))
            MyChartText(text = text, modifier = Modifier.padding(start = 16.dp))
        }
    }
}
