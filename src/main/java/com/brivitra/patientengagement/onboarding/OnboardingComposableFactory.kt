package com.brivitra.patientengagement.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Pieces shared by the onboarding pages.
 */
object OnboardingComposableFactory {

    /**
     * The decorative header drawn above an onboarding page's title.
     */
    fun headerContent(): @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.wp_onboarding_header),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
        )
    }
}
