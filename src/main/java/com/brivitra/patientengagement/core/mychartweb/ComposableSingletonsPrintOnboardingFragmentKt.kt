/*
 * Holds two composable lambdas for the print onboarding screen. One draws the header image and
 * ignores its Boolean argument. The other builds the title and a description that embeds the print
 * menu option's label, then shows both in a body view.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView

internal object ComposableSingletonsPrintOnboardingFragmentKt {
    //region headerImage
    internal val headerImage: @Composable (Boolean) -> Unit = { _: Boolean ->
        run {
            BasicHeaderImageView(
                R.drawable.wp_print_onboarding_image_android
            )
        }
    }
    //endregion

    //region titleAndDescription
    internal val titleAndDescription: @Composable () -> Unit = {
        val titleText: String = LocalContext.current.getString(R.string.wp_print_onboarding_title)
        val context: Context = LocalContext.current
        val printTextMenuOptionString = LocalContext.current.getString(R.string.wp_menu_print_option)
        val bodyText: String = context.getString(R.string.wp_print_onboarding_description, printTextMenuOptionString)
        BasicBodyView(
            title = titleText,
            body = bodyText
        )
    }
    //endregion
}
