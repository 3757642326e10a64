/*
 * The checks a text field's entry can be held to. Each one that checks anything carries a
 * TextValidator that tells whether a text passes.
 */
package com.brivitra.patientengagement.core.compose

enum class Validator(val validator: TextValidator?) {
    None(null),

    /** A passcode is four digits. */
    Passcode(TextValidator { text -> text.length == 4 && text.all { it.isDigit() } });

    fun interface TextValidator {
        fun validateText(text: String): Boolean
    }
}
