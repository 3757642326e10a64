/*
 * The theme of the login screens: the organization's own branding once one is chosen, otherwise
 * the application's default theme.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme

class LoginTheme private constructor(private val theme: IPETheme?) : IPETheme {

    constructor() : this(applicationApi?.defaultTheme)

    constructor(context: Context, phonebookEntry: IPEPhonebookEntry) :
        this(phonebookEntry as? IPETheme ?: applicationApi?.defaultTheme)

    override fun getBrandedColor(context: Context?, brandedColor: IPETheme.BrandedColor?): Int =
        theme?.getBrandedColor(context, brandedColor) ?: Color.BLACK
}
