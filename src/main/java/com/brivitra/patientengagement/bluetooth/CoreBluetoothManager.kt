/*
 * Cancels only a deferred still active; completed or cancelled ones are left unchanged.
 */
package com.brivitra.patientengagement.bluetooth

import kotlinx.coroutines.CompletableDeferred

internal fun CompletableDeferred<Boolean>.cancelIfActive() {
    if (isActive) {
        cancel()
    }
}
