package com.brivitra.patientengagement.core.deeplink

import java.io.Serializable

/**
 * Where a deep link was opened from.
 */
sealed class DeepLinkContext : Serializable {

    /**
     * From a page shown before login inside the application.
     */
    object PreLoginInternalDeeplink : DeepLinkContext()
}
