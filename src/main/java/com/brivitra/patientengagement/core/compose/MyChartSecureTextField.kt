/*
 * Wraps MyChartTextField in a Box and pins an eye icon to its end that switches the entered text
 * between masked and plain. One remembered Boolean drives everything here: the text field's
 * transformation, the icon drawable, the icon's content description and the masked suffix of the
 * field's spoken text. Tapping the icon flips the Boolean and swaps the transformation between a
 * new PasswordTransformationMethod and null, so the field recomposes. Edits go straight to the
 * caller's callback, and the shown text is whatever the caller passes as startingValue.
 */
package com.brivitra.patientengagement.core.compose

import android.graphics.Color.parseColor
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R

/**
 * The same fixed grey tint is applied to both eye drawables.
 */
private val SecureFieldToggleIconColor = Color(parseColor("#595959"))

@Composable
fun MyChartSecureTextField(
    @StringRes hintRes: Int? = null,
    hint: String? = null,
    contentDescription: String? = null,
    onTextChangedCallback: (String) -> Unit,
    startingValue: String,
    inputType: Int = 0,
    additionalFilters: List<String>? = null,
    validator: Validator? = Validator.None,
    imeAction: ImeAction? = null,
    clearFocusOnBackPress: Boolean = true,
    onEditorActionDone: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // True means the text is masked. The field starts masked, and remember keeps the choice across
    // recompositions.
    var startAsPasswordField by remember { mutableStateOf(true) }
    // Kept in step with startAsPasswordField: a transformation while masked, null while shown.
    var inputMethod: PasswordTransformationMethod? by remember { mutableStateOf(PasswordTransformationMethod()) }
    // For example, hint "Password" with no contentDescription gives "Password, " plus the masked
    // string while hidden, and just "Password, " once revealed. With both null the text begins
    // with ", ".
    val infoText = "${contentDescription ?: hint.orEmpty()}, " +
            (if (startAsPasswordField) stringResource(R.string.wp_secure_text_field_masked) else "")
    Box(modifier = modifier) {
        // The inputType flag turns off keyboard suggestions whatever the caller passes. The clear
        // button is off, and the toggle icon sits at the field's end.
        MyChartTextField(
            modifier = Modifier.fillMaxWidth(),
            hintResId = hintRes,
            hint = hint,
            contentDescription = infoText,
            onTextChangedCallback = onTextChangedCallback,
            startingValue = startingValue,
            transformationMethod = inputMethod,
            inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
            validator = validator ?: Validator.None,
            imeAction = imeAction,
            onImeAction = onEditorActionDone
        )
        // The open eye shows while the text is masked, and the crossed eye shows while it is
        // visible.
        val icon = painterResource(
            id = if (startAsPasswordField) R.drawable.wp_eye else R.drawable.wp_eye_crossed_out
        )
        val tintFilter = ColorFilter.tint(SecureFieldToggleIconColor)
        // Describes what a tap will do next, not the current state.
        val actionContentDescription = context.getString(
            if (startAsPasswordField) {
                R.string.wp_secure_text_field_show_text_entry
            } else {
                R.string.wp_secure_text_field_hide_text_entry
            }
        )
        // A 44dp square with 8dp padding, centred vertically at the end of the Box and drawn over
        // the field.
        Image(
            painter = icon,
            contentDescription = actionContentDescription,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(44.dp)
                .aspectRatio(1f, true)
                .padding(8.dp)
                .clickable {
                    startAsPasswordField = !startAsPasswordField
                    // Creates a new transformation on each switch back to masked. Null shows the
                    // text as typed.
                    inputMethod = if (startAsPasswordField) PasswordTransformationMethod() else null
                },
            colorFilter = tintFilter
        )
    }
}

@FlexibleDarkModePreviews
@Composable
private fun PreviewMyChartSecureTextField() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Previews cover an empty value, a filled value, an empty hint and no hint.
        MyChartSecureTextField(hint = "Hint", onTextChangedCallback = { }, startingValue = "")
        MyChartSecureTextField(hint = "Hint", onTextChangedCallback = { }, startingValue = "Value")
        MyChartSecureTextField(hint = "", onTextChangedCallback = { }, startingValue = "")
        MyChartSecureTextField(onTextChangedCallback = { }, startingValue = "Value")
    }
}
