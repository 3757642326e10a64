/*
 * Batches key-value updates and delivers the latest value per key in one callback, a fixed
 * interval after the first unflushed enqueue rather than after the last. All state is touched only
 * inside coroutines on a dispatcher limited to one at a time, so enqueue, the flush and cancel
 * never run concurrently.
 */
package com.brivitra.patientengagement.bluetooth

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Coalesces enqueued key-value tuples and flushes them [intervalMs] milliseconds after the first
 * unflushed enqueue. Any newer enqueued value will overwrite any old value for the same key that
 * has not been flushed yet. [onFlush] will be called with a snapshot of the coalesced tuples.
 */
class CoalescingChannel<Key : Any, Value : Any>(
    private val intervalMs: Long,
    private val onFlush: suspend (Map<Key, Value>) -> Unit
) {
    private val actorDispatcher = Dispatchers.Default.limitedParallelism(1)
    private val actorScope = CoroutineScope(SupervisorJob() + actorDispatcher)
    private val latest = mutableMapOf<Key, Value>()
    private var scheduledFlush: Job? = null

    fun enqueue(key: Key, value: Value): Job = actorScope.launch {
        latest[key] = value
        if (scheduledFlush == null) {
            // This is a child of the enqueue job, so the job returned by the scheduling enqueue
            // completes only after the flush.
            scheduledFlush = launch {
                try {
                    delay(intervalMs)
                } catch (_: CancellationException) {
                    // A cancelled wait flushes nothing; cancel clears the values itself.
                    return@launch
                }
                val snapshot = LinkedHashMap(latest)
                latest.clear()
                // Cleared before onFlush suspends, so enqueues during the callback start a new
                // interval instead of joining this batch.
                scheduledFlush = null
                if (snapshot.isNotEmpty()) {
                    try {
                        // Anything onFlush throws is discarded, so the enqueue job does not fail.
                        onFlush(snapshot)
                    } catch (_: Throwable) {}
                }
            }
        }
    }

    fun cancel(): Job = actorScope.launch {
        // An onFlush already running is not stopped, since scheduledFlush is null by then.
        scheduledFlush?.cancel()
        scheduledFlush = null
        latest.clear()
    }
}
