package com.brivitra.patientengagement.core.deeplink

/**
 * Where a deep link was opened from.
 */
sealed class DeepLinkContext {

    /**
     * From a page shown before login inside the application.
     */
    object PreLoginInternalDeeplink : DeepLinkContext()
}
