package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import java.io.Serializable

/**
 * The colours of an organization's login screens, handed between them in intents and arguments:
 * the organization's theme colours when its entry has a theme, else the application's own.
 */
class LoginTheme() : Serializable {

    private val mColors = HashMap<IPETheme.BrandedColor, Int>()

    constructor(context: Context, phonebookEntry: IPEPhonebookEntry) : this() {
        val theme = (phonebookEntry as? IPEOrganization)?.theme ?: return
        IPETheme.BrandedColor.values().forEach { mColors[it] = theme.getBrandedColor(context, it) }
    }

    fun getBrandedColor(context: Context, brandedColor: IPETheme.BrandedColor): Int =
        mColors[brandedColor] ?: applicationApi?.defaultTheme?.getBrandedColor(context, brandedColor) ?: 0
}
