// Stand-in for Compose UI 1.8's PointerInputEventHandler and its pointerInput overload (the Compose UI here is 1.7).
package androidx.compose.ui.input.pointer

import androidx.compose.ui.Modifier

fun interface PointerInputEventHandler {
    suspend operator fun PointerInputScope.invoke()
}

fun Modifier.pointerInput(key1: Any?, block: PointerInputEventHandler): Modifier {
    val handler: suspend PointerInputScope.() -> Unit = { with(block) { invoke() } }
    return pointerInput(key1, handler)
}
