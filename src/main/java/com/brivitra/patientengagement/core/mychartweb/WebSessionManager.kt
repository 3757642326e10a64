/*
 * Launches coroutines tied to the whole app process rather than to one screen.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun newCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
    // Jobs outlive any single activity or fragment.
    return ProcessLifecycleOwner.get().lifecycleScope.launch {
        block()
    }
}
