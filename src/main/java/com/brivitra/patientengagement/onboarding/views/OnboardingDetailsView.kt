/*
 * Draws one onboarding page from its OnboardingDetails: a top row with a back button and an X
 * button, the optional header (kept above the scrolling part when headerAlwaysVisible is set), the
 * title and details text or the page's own body content, and the positive button at the bottom.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.R

@Composable
fun OnboardingDetailsView(details: IOnboardingComponentAPI.OnboardingDetails) {
    if (details.isPreLogin) {
        PreLoginDetailsView(details)
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = { details.onClickBack?.invoke() }) {
                MyChartText(text = stringResource(R.string.wp_onboarding_back_button), fontRamp = FontRamp.Link)
            }
            // The page's spoken header names the flow for screen readers.
            details.a11yHeaderText?.let {
                MyChartText(text = it, modifier = Modifier.semantics { heading() }, fontRamp = FontRamp.Subtle)
            }
            TextButton(onClick = { details.onClickX?.invoke() }) {
                MyChartText(text = stringResource(R.string.wp_onboarding_close_button), fontRamp = FontRamp.Link)
            }
        }

        if (details.headerAlwaysVisible) {
            details.headerContent?.invoke()
        }

        val scrollModifier = if (details.wrapInScrollContainer) Modifier else Modifier.verticalScroll(rememberScrollState())
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            Column(modifier = scrollModifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!details.headerAlwaysVisible) {
                    details.headerContent?.invoke()
                }
                PageBody(details)
            }
        }

        details.positiveButtonText?.let { text ->
            Button(
                onClick = { details.onClickPositiveButton?.invoke() },
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics {
                        details.a11yPositiveActionHint?.let { hint -> onClick(label = hint, action = null) }
                    },
            ) {
                MyChartText(text = text, fontRamp = FontRamp.Body)
            }
        }
    }
}

/**
 * The page's own body content when it has one (such content scrolls itself), else its title and
 * details text.
 */
@Composable
private fun ColumnScope.PageBody(details: IOnboardingComponentAPI.OnboardingDetails) {
    val bodyContent = details.bodyContent
    if (bodyContent != null) {
        bodyContent()
        return
    }
    details.title?.let {
        MyChartText(text = it, modifier = Modifier.semantics { heading() }, fontRamp = FontRamp.H2)
    }
    details.details?.let {
        MyChartText(text = it, fontRamp = FontRamp.Body)
    }
}

/**
 * A pre-login page: its title, one dot per step with this step's dot filled, the image, the body
 * text, and the main and second buttons as OnboardingDetails describes them.
 */
@Composable
private fun PreLoginDetailsView(details: IOnboardingComponentAPI.OnboardingDetails) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        details.topBarTitle?.let {
            MyChartText(text = it, modifier = Modifier.semantics { heading() }, fontRamp = FontRamp.H2)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            details.preLoginProgressDots.forEach { step ->
                MyChartText(text = if (step == details.step) "\u25CF" else "\u25CB", fontRamp = FontRamp.Subtle)
            }
        }
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            details.image?.let {
                Image(painter = painterResource(it), contentDescription = details.imageAccessibilityText,
                    modifier = Modifier.height(120.dp))
            }
            details.secondaryBodyHeader?.let { MyChartText(text = it, fontRamp = FontRamp.Body) }
        }
        details.negativeButtonText?.let { text ->
            CoreButton(onClick = { details.positiveButtonOnClick?.invoke() }, modifier = Modifier.fillMaxWidth(), text = text)
        }
        details.positiveButtonText?.let { text ->
            val icon = details.positiveButtonImage?.takeIf { details.showPositiveButtonImage }
            CoreButton(
                onClick = { details.negativeButtonOnClick?.invoke() },
                modifier = Modifier.fillMaxWidth(),
                controlType = details.positiveButtonControlType,
                text = text,
                priority = details.positiveButtonPriority,
                drawable = icon?.let { ContextCompat.getDrawable(context, it) },
            )
        }
    }
}
