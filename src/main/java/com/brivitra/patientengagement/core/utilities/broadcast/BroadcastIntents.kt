package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.Intent
import android.content.IntentFilter

/**
 * An [IntentFilter] for the library's local broadcasts of the given actions.
 */
fun intentFilterOf(vararg actions: String): IntentFilter = IntentFilter().apply {
    actions.forEach { addAction(it) }
}

/**
 * The action of a received local broadcast; the library sends its actions as they are named.
 */
fun Intent.unwrapAction(): String? = action
