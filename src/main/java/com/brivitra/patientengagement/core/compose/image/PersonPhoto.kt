/*
 * Shows a person's photo (or their initial until it loads) in a circle, through PersonImageView.
 */
package com.brivitra.patientengagement.core.compose.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.PersonImageView

@Composable
fun PersonPhoto(modifier: Modifier = Modifier, person: IPEPerson?) {
    AndroidView(
        factory = { context -> PersonImageView(context) },
        modifier = modifier,
        update = { view ->
            if (view.person !== person) {
                view.setPerson(person, view.resources.getDimensionPixelSize(android.R.dimen.app_icon_size))
            }
        },
    )
}
