/*
 * Shows a full-screen onboarding screen built as a captured workflow, with intro and outro
 * composables and a single confirm button in its top bar. The host's top bar and close button are
 * hidden. That leaves the confirm button and the workflow's exit request as the only ways out, and
 * both ask the component host to close this fragment by its id. A one-time effect also starts when
 * the content first enters composition.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

class PrintOnboardingFragment : ComposableHostComponentFragment() {
    companion object {
        @JvmStatic
        fun getInstance(): PrintOnboardingFragment = PrintOnboardingFragment()
    }

    // Overrides

    override fun composableContentWillHandleStartAndEndInsets(): Boolean { return true }

    override fun shouldShowCloseButton(): Boolean = false

    override fun shouldShowTopBar(): Boolean = false

    @Composable
    override fun getTitle(): String = ""

    @Composable
    override fun ComposableContent(padding: Float) {
        // Keyed on Unit, so the effect starts once when the content enters composition, is not
        // relaunched on recomposition, and is cancelled if the content leaves composition.
        LaunchedEffect(Unit) {
            printOnboardingEffect()
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Insets come from the fragment's insetsState, and the content handles its own start
            // and end insets as declared above; custom zoom is turned off.
            CapturedWorkflowView(
                details = CapturedWorkflowDetails(
                    htmlString = "",
                    htmlIntroComposable = { PrintOnboardingIntro() },
                    htmlOutroComposable = { PrintOnboardingOutro() },
                    topBarComposable = {
                        val confirmText = LocalContext.current.getString(R.string.wp_print_onboarding_confirm_text)
                        BasicButtonView(listOf(
                                ButtonDetail(
                                    buttonTitle = confirmText,
                                    onClick = {
                                        getComponentHost()?.closeComponentFragment(id)
                                    },
                                    priority = ButtonPriority.PRIMARY,
                                    buttonTone = ButtonTone.POSITIVE,
                                )
                        ))
                    },
                    onExitWorkflowRequested = {
                        getComponentHost()?.closeComponentFragment(id)
                    }
                ),
                windowInsets = insetsState.value,
                enableCustomZoom = false
            )
        }
    }
}

@Preview
@Composable
private fun PrintOnboardingViewPreview() {
    // Renders the fragment's content without adding the fragment to any host.
    PrintOnboardingFragment().FragmentContent()
}
