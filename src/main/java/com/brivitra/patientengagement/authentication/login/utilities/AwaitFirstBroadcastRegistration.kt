/*
 * Registers the waiting receiver for local broadcasts and then runs an optional callback. If
 * either step throws, the awaiting continuation is cancelled with that exception.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.IntentFilter

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import android.content.Intent

internal fun CoroutineScope.registerAwaitFirstBroadcast(
    context: Context,
    receiver: AwaitFirstBroadcastReceiver,
    filter: IntentFilter,
    afterRegistration: (() -> Unit)?,
    continuation: CancellableContinuation<Intent>
) {
    try {
        BroadcastManager.registerLocalReceiver(context, receiver, filter)
        // The callback runs only after registration succeeds, so a broadcast that it triggers
        // reaches the receiver.
        afterRegistration?.invoke()
    } catch (e: Exception) {
        // If registration fails, the continuation would otherwise stay suspended forever.
        continuation.cancel(e)
    }
}
