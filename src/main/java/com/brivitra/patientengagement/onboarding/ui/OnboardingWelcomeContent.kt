package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.R

/**
 * The welcome page: a greeting, one link per consent document offered, and the accept button,
 * which calls onDone.
 */
@Composable
fun OnboardingWelcomeContent(welcomeContent: OnboardingWelcomeViewModel.WelcomeContent, onDone: () -> Unit) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        MyChartText(text = stringResource(R.string.wp_onboarding_welcome_title), modifier = Modifier.semantics { heading() },
            fontRamp = FontRamp.H2)
        MyChartText(text = stringResource(R.string.wp_onboarding_welcome_body), fontRamp = FontRamp.Body)
        welcomeContent.eulaConsent?.let { link ->
            MyChartText(text = stringResource(R.string.wp_onboarding_welcome_eula_link),
                modifier = Modifier.clickable { link.open(context, link.uri) }, fontRamp = FontRamp.Link)
        }
        welcomeContent.privacyPolicyConsent?.let { link ->
            MyChartText(text = stringResource(R.string.wp_onboarding_welcome_privacy_policy_link),
                modifier = Modifier.clickable { link.open(context, link.uri) }, fontRamp = FontRamp.Link)
        }
        CoreButton(onClick = onDone, modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.wp_onboarding_welcome_accept_button))
    }
}

/**
 * The welcome page as the pre-login flow names its links.
 */
@Composable
fun OnboardingWelcomeContent(links: OnboardingWelcomeViewModel.WelcomeContent.WelcomeLinksState, onDone: () -> Unit) =
    OnboardingWelcomeContent(welcomeContent = links, onDone = onDone)
