/*
 * Renders a vertical list of login feature rows, each with a tinted icon, a label and a chevron,
 * separated by dividers. ExtraFeaturesContainer reads the system touch-exploration state and keeps
 * it in Compose state, updated by a listener that lives as long as the composable. It passes that
 * flag to every ExtraFeatureRow. Each row uses the flag to decide where the click and button
 * semantics sit: on the whole row when TalkBack is off, or only on the label when it is on. Taps
 * reach the feature's onSelected only when iconInteractionEnabled is true.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.graphics.drawable.BitmapDrawable
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * Draws one feature as a divider followed by a row. The row's accessibility shape depends on
 * isTalkbackEnabled, so the icon and chevron never become separate focus stops.
 */
@Composable
fun ExtraFeatureRow(theme: IPETheme, loginFeature: OrganizationCardViewModel.LoginFeatureModel, isTalkbackEnabled: Boolean, iconInteractionEnabled: Boolean) {
    val context = LocalContext.current
    Column (
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(
            color = colorResource(R.color.wp_VeryLightGrey),
            thickness = 2.dp,
        )
        // Make the entire row a button when talkback is off
        val semanticRow = if (!isTalkbackEnabled) {
            Modifier.clickable {
                // The click handler is attached even when iconInteractionEnabled is false. In that
                // case the row is still announced and focusable as a button, but a tap does
                // nothing.
                if (iconInteractionEnabled) loginFeature.onSelected(context)
            }
                .semantics(mergeDescendants = true) {
                contentDescription = loginFeature.name
                role = Role.Button
            }
        } else {
            Modifier
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(semanticRow)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The legacy ImageLoaderImageView is hosted in Compose. The factory sets the image
            // once when the view is created. The update block runs again on recomposition, so a
            // changed imageSource or theme reaches the reused view.
            AndroidView(
                factory = {
                    ImageLoaderImageView(it).apply {
                        setImage(loginFeature.imageSource, null, null, null) { drawable ->
                            UiUtil.colorifyDrawable(
                                drawable, theme.getBrandedColor(it, IPETheme.BrandedColor.TINT_COLOR)
                            )
                            // The callback returns the same drawable object it handed to
                            // colorifyDrawable, so the tint step does not swap in a different
                            // drawable.
                            drawable
                        }
                    }
                },
                update = {
                    it.setImage(loginFeature.imageSource, null, null, null) { drawable ->
                        UiUtil.colorifyDrawable(
                            drawable, theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
                        )
                        drawable
                    }
                },
                modifier = Modifier
                    .size(36.dp)
                    .clearAndSetSemantics {  }
            )
            // When TalkBack is on, the row has no click of its own. The label becomes the single
            // focusable button, carrying the feature name and the same guarded onSelected call.
            val semanticSaveIcon = if (isTalkbackEnabled) {
                Modifier.clickable {
                    if (iconInteractionEnabled) loginFeature.onSelected(context)
                }.clearAndSetSemantics {
                    contentDescription = loginFeature.name
                    role = Role.Button
                }
            } else {
                // With TalkBack off, the label's own semantics are cleared so the feature name is
                // not announced twice alongside the row's merged description.
                Modifier.clearAndSetSemantics { }
            }
            MyChartText(
                text = loginFeature.name,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp)
                    .then(semanticSaveIcon),
                fontRamp = FontRamp.Body,
            )
            // The chevron is purely visual, so it has a null contentDescription and cleared
            // semantics.
            Image(
                painter = painterResource(R.drawable.wp_ic_chevron_end),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp).clearAndSetSemantics { }
            )
        }
    }
}

@Composable
fun ExtraFeaturesContainer(loginFeatures: List<OrganizationCardViewModel.LoginFeatureModel>, iconInteractionEnabled: Boolean, theme: IPETheme, modifier: Modifier = Modifier) {
    // getSystemService can return null, which is why every use below is null-safe.
    val accessibilityManager =
        LocalContext.current.getSystemService(AccessibilityManager::class.java)
    var isTalkbackEnabled by remember {
        // The state starts from the current touch-exploration setting. If there is no manager, it
        // defaults to false, which gives the whole-row-button layout.
        mutableStateOf(accessibilityManager?.isTouchExplorationEnabled ?: false)
    }
    // Keying on the manager re-registers the listener only if the manager instance changes.
    // onDispose removes the listener, so it does not outlive the composition.
    DisposableEffect(accessibilityManager) {
        val listener =
            AccessibilityManager.TouchExplorationStateChangeListener {
                isTalkbackEnabled = it
            }
        accessibilityManager?.addTouchExplorationStateChangeListener(listener)
        onDispose { accessibilityManager?.removeTouchExplorationStateChangeListener(listener) }
    }
    Column (
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // One row is emitted per feature, in list order. An empty list yields an empty column with
        // no dividers.
        for (loginFeature in loginFeatures)
            ExtraFeatureRow(theme, loginFeature, isTalkbackEnabled, iconInteractionEnabled)
    }
}

/**
 * The preview shows two features built from local bitmap drawables, with interaction enabled and
 * the preview theme applied.
 */
@Preview
@Composable
fun PreviewExtraFeaturesContainer() {
    ExtraFeaturesContainer(listOf(
        OrganizationCardViewModel.LoginFeatureModel(
            LocalImageDataSource(AppCompatResources.getDrawable(LocalContext.current, R.drawable.read_indicator_beaker) as BitmapDrawable),
            name = "Buy magic potions",
            onSelected = {},
        ),
        OrganizationCardViewModel.LoginFeatureModel(
            LocalImageDataSource(AppCompatResources.getDrawable(LocalContext.current, R.drawable.heart_in_hands) as BitmapDrawable),
            name = "Ash nazg durbatulûk",
            onSelected = {},
        )
    ), true, PreviewTheme)
}
