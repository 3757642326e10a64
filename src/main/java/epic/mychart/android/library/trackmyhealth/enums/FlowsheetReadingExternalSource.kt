package epic.mychart.android.library.trackmyhealth.enums

/**
 * Where a flowsheet reading was read from on the device.
 */
enum class FlowsheetReadingExternalSource {
    HEALTH_CONNECT,
    GOOGLE_FIT,
    BLUETOOTH_LOW_ENERGY
}
