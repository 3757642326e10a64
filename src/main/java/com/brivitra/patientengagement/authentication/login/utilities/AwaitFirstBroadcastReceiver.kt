/*
 * Resumes a suspended coroutine with the first local broadcast Intent it receives, and unregisters
 * itself so that later broadcasts are not delivered to it.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class AwaitFirstBroadcastReceiver(
    private val continuation: CancellableContinuation<Intent>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A continuation that was cancelled or already resumed must not be resumed again, so a
        // late broadcast is dropped here.
        if (!continuation.isActive) return

        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        continuation.resume(intent)
    }
}
