/*
 * Leaves the text of a login field as it is and puts the cursor after the last character when the
 * field gains focus, so a prefilled username can be extended or corrected from its end. It serves
 * both the view-based and the Compose text fields.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.graphics.Rect
import android.text.method.TransformationMethod
import android.view.View
import android.widget.EditText
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class EndCursorTransformationMethod : TransformationMethod, VisualTransformation {
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? = source

    override fun onFocusChanged(view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (focused && view is EditText) {
            // Posted so the selection set by the touch that gave focus doesn't replace it.
            view.post { view.setSelection(view.text.length) }
        }
    }

    override fun filter(text: AnnotatedString): TransformedText = TransformedText(text, OffsetMapping.Identity)

    override fun equals(other: Any?): Boolean = other is EndCursorTransformationMethod

    override fun hashCode(): Int = EndCursorTransformationMethod::class.hashCode()
}
