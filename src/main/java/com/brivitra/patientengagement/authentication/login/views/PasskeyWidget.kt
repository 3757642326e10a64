/*
 * Shows a passkey sign-in card for a known user, with an ID label, a tappable row that shows the
 * username and a pencil icon, and a passkey login button. Tapping the row calls onEditSelected
 * with the current context, and tapping the button calls onPasskeyLoginSelected. Two sizes
 * measured after layout are kept in remembered state and cause recomposition when they change. The
 * label's pixel height sets the corner radius of the shimmering border, and a hidden copy of the
 * username sets the pencil icon's height. isShimmering turns the border animation on or off, and
 * isVerifying disables the button and changes its text.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.modifiers.shimmeringBorder
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

@Composable
fun PasskeyWidget(
    onEditSelected: (context: Context) -> (Unit),
    onPasskeyLoginSelected: () -> (Unit),
    username: String,
    isVerifying: Boolean,
    isShimmering: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val localDensity = LocalDensity.current

    // Starts at 0.dp, so on the first frame the pencil is only 12.dp tall until the hidden text
    // reports its height.
    var editButtonHeight by remember { mutableStateOf(0.dp) }
    // This is the label height in pixels, not dp. It stays 0 until the first layout, so the border
    // corners are square at first.
    var editButtonLayoutSize by remember { mutableIntStateOf(0) }

    // Modifier order matters here: the first paddings sit outside the border, and the last two sit
    // inside it. For the radius, a 40 px label gives 40 × 1.1 = 44.0, then 22.0, so 22 px. A 45 px
    // label gives 49.5, then 24.75, which is truncated to 24 px.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .padding(horizontal = 12.dp)
            .padding(top = 16.dp)
            .shimmeringBorder(
                borderColor = colorResource(R.color.wp_EpicRed),
                strokeWidth = 6.0f,
                cornerRadius = editButtonLayoutSize.times(1.1).div(2).toInt().toFloat(),
                shouldShimmer = isShimmering
            )
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp)
    ) {
        // Used as the whole row's spoken label: the username, a comma, and then the localized edit
        // text.
        val collapseText =
            username + ", " + context.getString(R.string.wp_login_edit_epic_id)

        // onGloballyPositioned comes after the 4.dp vertical padding, so the reported height
        // excludes that padding. The white background also fills only the area inside the padding.
        EpicIDLabel(
            usernameLabel = "",
            loginMode = LoginMode.EpicID,
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 4.dp)
                .align(Alignment.Start)
                .onGloballyPositioned { contentSize ->
                    editButtonLayoutSize = contentSize.size.height
                }
                .background(Color.White)
        )

        // Both children are stacked at the top start. The hidden text has zero width, so it takes
        // no horizontal space and only supplies a one-line height.
        Box(contentAlignment = Alignment.TopStart) {
            // measured only to provide height to the pencil icon,
            // but hidden (alpha = 0, zero width and no semantics)
            MyChartText(
                listOf(
                    MyChartTextSegment(
                        text = username,
                        fontRamp = FontRamp.Body,
                        attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                    ),
                ),
                modifier = Modifier
                    .padding(12.dp)
                    .alpha(0f)
                    .onGloballyPositioned { contentSize ->
                        editButtonHeight = with(localDensity) { contentSize.size.height.toDp() }
                    }
                    .then(Modifier.width(0.dp))
                    .focusable(false)
                    .clearAndSetSemantics { },
                maxLines = 1
            )

            // The entire row acts as a single accessible button; the pencil icon image is decorative
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onEditSelected(context) }
                    .clearAndSetSemantics {
                        // Replacing the children's semantics makes accessibility services treat
                        // the name and the icon as one button.
                        role = Role.Button
                        // This label is read instead of the visible username alone.
                        contentDescription = collapseText
                    }
            ) {
                // weight(1f, false) lets the name shrink to leave room for the icon without
                // filling the row, so the pencil sits right after the name.
                MyChartText(
                    listOf(
                        MyChartTextSegment(
                            text = username,
                            fontRamp = FontRamp.Body,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                        ),
                    ),
                    modifier = Modifier
                        .padding(start = 12.dp, end = 6.dp, top = 12.dp, bottom = 12.dp)
                        .focusable(false)
                        .clearAndSetSemantics { }
                        .weight(1f, false)
                )
                // The height is the measured line height plus 12.dp, and the 6.dp vertical padding
                // takes that 12.dp back. For a 20.dp line, the image is 32.dp tall and draws in
                // 20.dp, which matches the visible text inside its own 12.dp padding.
                Image(
                    painter = painterResource(R.drawable.wp_pencil),
                    contentDescription = null,
                    modifier = Modifier
                        .height(/* alignment above */ editButtonHeight + /* default padding */ 12.dp)
                        .padding(vertical = 6.dp)
                )
            }
        }

        // getDrawable can return null; the safe call then skips tinting, and null is passed on as
        // the drawable. Otherwise the icon is tinted white to match the button text.
        val icon = AppCompatResources.getDrawable(context, R.drawable.personwithheartkey)
        icon?.setTint(Color.White.toArgb())
        // While isVerifying is true, the button is disabled, so onPasskeyLoginSelected cannot be
        // called from it, and the label changes to the verifying string.
        CoreButton(
            onClick = { onPasskeyLoginSelected() },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).padding(horizontal = 4.dp),
            enabled = !isVerifying,
            text = stringResource(if (isVerifying) R.string.wp_login_verifying_passkey else R.string.wp_login_log_in_with_passkey),
            toneColor = colorResource(R.color.wp_EpicRed),
            textColor = Color.White,
            priority = ButtonPriority.PRIMARY,
            tone = ButtonTone.CUSTOM,
            drawable = icon
        )
    }
}
