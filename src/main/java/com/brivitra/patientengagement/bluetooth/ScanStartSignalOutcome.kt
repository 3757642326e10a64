/*
 * Lists four outcome values with no fields or behavior of their own.
 */
package com.brivitra.patientengagement.bluetooth

internal enum class ScanStartSignalOutcome {
    Started,
    Canceled,
    Failed,
    TimedOut
}
