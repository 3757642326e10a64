@file:JvmName("Guard")

package com.brivitra.patientengagement.core.utilities

/**
 * Swift-style guard: null when every condition holds, Unit as soon as one fails, so callers can
 * write `guard(a, b)?.let { return }`.
 */
fun guard(vararg conditions: Boolean): Unit? =
    if (conditions.all { it }) null else Unit
