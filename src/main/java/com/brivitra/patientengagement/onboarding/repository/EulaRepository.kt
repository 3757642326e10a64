package com.brivitra.patientengagement.onboarding.repository

import android.net.Uri
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.onboarding.R

/**
 * Where the application's end-user licence agreement is published.
 */
object EulaRepository {

    /** The repository, for callers that go through an instance. */
    val instance: EulaRepository
        get() = this

    fun eulaUri(): Uri = Uri.parse(getApplicationApi()?.appContext?.getString(R.string.wp_onboarding_eula_url).orEmpty())

    /** The agreement's address, as the welcome page reads it. */
    val getEulaUri: Uri
        get() = eulaUri()
}
