/*
 * Embeds an Android edit-text view in Compose through AndroidView and bridges its text, focus,
 * autofill and editor-action events back to Compose callbacks. The factory builds the view once,
 * setting the hint, starting text and listeners. The update block runs on each recomposition and
 * reapplies only the transformation method, accessibility, content description and focus-driven
 * cursor placement. Edited text leaves only through onTextChangedCallback. toImeOption converts
 * the Compose ImeAction both for the keyboard's action button and for matching incoming editor
 * actions.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.MyChartEditTextView

@Composable
fun MyChartTextField(
    modifier: Modifier = Modifier,
    hintResId : Int? = null,
    hint : String? = null,
    contentDescription: String? = null,
    onTextChangedCallback: (String) -> Unit,
    startingValue: String,
    isSingleLine : Boolean? = null,
    transformationMethod : TransformationMethod? = null,
    inputType : Int? = null,
    requestFocus: Boolean = false,
    autofillHints : List<String>? = null,
    validator: Validator = Validator.None,
    imeAction: ImeAction? = null,
    isImportantForAccessibility: Boolean = true,
    onImeAction : (()-> Unit)? = null
) {
    // Read from the composition's context outside the factory; every use goes through ?. so a
    // missing service simply skips the autofill calls.
    val autofillManager = LocalContext.current.getSystemService(AutofillManager::class.java)
    AndroidView(
        factory = { context ->
            MyChartEditTextView(context).apply {
                // A resource id wins over a string hint. Only when both are null is
                // contentDescription applied, and the update block repeats the same condition.
                if (hintResId != null) {
                    setHint(hintResId)
                } else if (hint != null) {
                    setHint(hint)
                } else {
                    setHint("")
                    editText.contentDescription = contentDescription ?: ""
                }

                // startingValue reaches the view only here; update never sets text, so later
                // changes to startingValue do not replace what the field shows.
                editText.setText(startingValue)
                isSingleLine?.let { editText.isSingleLine = it }
                // Holds the last text reported, so the callback fires only on real changes;
                // replacing "abc" with an identical "abc" reports nothing.
                var previousText = startingValue
                // Cursor is moved to the end only when focus arrives without a touch
                var hasBeenTouched = false
                // Returning false leaves touch handling intact. The flag only tells the focus
                // listener that this focus came from a tap.
                editText.setOnTouchListener { _, motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        hasBeenTouched = true
                    }
                    false
                }

                // NO_HIDE_DESCENDANTS hides the field and anything inside it from accessibility
                // services.
                if(isImportantForAccessibility) editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                else editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)

                this.editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        val newText = s?.toString() ?: ""
                        if (newText != previousText) {
                            previousText = newText
                            onTextChangedCallback(newText)
                        }
                    }
                })

                // Applied before setTransformationMethod below, since changing the input type can
                // replace the transformation method on a TextView.
                inputType?.let { this.editText.inputType = it }

                autofillHints?.let { this.editText.setAutofillHints(*autofillHints.toTypedArray()) }

                // any() is true only for a non-empty list, so an empty list leaves autofill
                // importance at its default.
                if (autofillHints?.any() == true) {
                    editText.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
                }

                // Focus that arrives without a tap, such as from the keyboard or code, puts the
                // cursor at the end, e.g. offset 5 for "Value". The selection is posted so it runs
                // after focus handling finishes. The flag is cleared after each focus gain so the
                // next focus is judged anew.
                editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        autofillManager?.requestAutofill(view)
                        if (!hasBeenTouched) {
                            view.post {
                                (view as EditText).setSelection(view.text?.length ?: 0)
                            }
                        }
                        hasBeenTouched = false
                    }
                }

                // Requests focus for the field and acts only if focus was granted. The post
                // delays cursor placement and showing the keyboard until the view can handle them.
                if(requestFocus && editText.requestFocus()) {
                    editText.post {
                        editText.setSelection(editText.text?.length ?: 0)
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }

                if (onImeAction != null) {
                    // Key events count only on ACTION_DOWN, so a press and release fire once.
                    // Soft-keyboard actions arrive with a null event and count only for Done, Next
                    // or the configured imeAction. Anything else returns false so default handling
                    // continues.
                    this.editText.setOnEditorActionListener { _, actionId, event ->
                        val acted = (event != null && event.action == KeyEvent.ACTION_DOWN)
                                || (event == null && (actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_NEXT
                                || (imeAction != null && actionId == imeAction.toImeOption())))
                        if (!acted) {
                            return@setOnEditorActionListener false
                        }
                        // Tells autofill the field was left before the caller acts, but only when
                        // autofill hints were given.
                        if (autofillHints?.any() == true) {
                            autofillManager?.notifyViewExited(editText)
                        }
                        onImeAction.invoke()
                        true
                    }
                }

                // A null transformationMethod shows the text unchanged.
                editText.setTransformationMethod(transformationMethod)

                imeAction?.let { this.editText.imeOptions = imeAction.toImeOption() }
            }
        },
        modifier = modifier,
        update = { view ->
            val previousSelection = view.editText.selectionStart
            view.editText.setTransformationMethod(transformationMethod)

            if (view.editText.selectionStart != previousSelection) {
                // Setting the transformation method can move the cursor, so the offset read before
                // the call is put back.
                view.editText.setSelection(previousSelection)
            }

            if(hintResId == null && hint == null) view.editText.contentDescription = contentDescription ?: ""
            if(isImportantForAccessibility) view.editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            else view.editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
            if(requestFocus && view.editText.hasFocus()) {
                // Runs on every recomposition while requestFocus is true and the field is focused,
                // so the cursor returns to the end each time.
                view.editText.post {
                    view.editText.setSelection(view.editText.text?.length ?: 0)
                    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view.editText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    )
}

/**
 * Any value not listed, such as Default, maps to IME_ACTION_UNSPECIFIED.
 */
fun ImeAction.toImeOption() =
    when (this){
        ImeAction.None -> EditorInfo.IME_ACTION_NONE
        ImeAction.Go -> EditorInfo.IME_ACTION_GO
        ImeAction.Search -> EditorInfo.IME_ACTION_SEARCH
        ImeAction.Send -> EditorInfo.IME_ACTION_SEND
        ImeAction.Next -> EditorInfo.IME_ACTION_NEXT
        ImeAction.Done -> EditorInfo.IME_ACTION_DONE
        ImeAction.Previous -> EditorInfo.IME_ACTION_PREVIOUS
        else -> EditorInfo.IME_ACTION_UNSPECIFIED
    }

/**
 * Shows four cases: a hint over empty text, a hint with a value, an empty hint string, and no
 * hint, which takes the content-description branch.
 */
@Preview
@Composable
private fun PreviewMyChartTextField() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        MyChartTextField(
            modifier = Modifier.fillMaxWidth(),
            hint = "Hint",
            onTextChangedCallback = {},
            startingValue = ""
        )

        MyChartTextField(
            modifier = Modifier.fillMaxWidth(),
            hint = "Hint",
            onTextChangedCallback = {},
            startingValue = "Value",
        )

        MyChartTextField(
            modifier = Modifier.fillMaxWidth(),
            hint = "",
            onTextChangedCallback = {},
            startingValue = ""
        )

        MyChartTextField(
            modifier = Modifier.fillMaxWidth(),
            onTextChangedCallback = {},
            startingValue = "Value"
        )
    }
}
