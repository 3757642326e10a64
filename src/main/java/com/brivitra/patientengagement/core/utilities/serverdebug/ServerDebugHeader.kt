/*
 * One debug-ID header: its name and its pre-formatted value.
 */
package com.brivitra.patientengagement.core.utilities.serverdebug

data class ServerDebugHeader(val name: String, val value: String)
