/*
 * Ends Compose work that asks for every frame for as long as it runs (a popup watching its place on screen):
 * Robolectric moves its clock on at each frame asked for, so the main thread would never be idle.
 */
package org.gallelix.nyppatient.start

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlin.coroutines.cancellation.CancellationException

internal object EndlessFrameWork : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R =
        throw CancellationException("the start runs no endless frame work")

    /** Each window's recomposer carries this policy. */
    @JvmStatic
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun install() {
        WindowRecomposerPolicy.setFactory { view -> view.createLifecycleAwareWindowRecomposer(EndlessFrameWork) }
    }
}
