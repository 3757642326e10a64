package com.brivitra.patientengagement.core.utilities

/**
 * A guard for an early exit: null when the condition holds, so `guard(ok) != null` means it does
 * not and the caller leaves.
 */
fun guard(condition: Boolean): Unit? = if (condition) null else Unit
