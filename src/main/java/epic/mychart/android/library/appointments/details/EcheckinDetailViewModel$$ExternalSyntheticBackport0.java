/*
 * Declares an empty final class with no fields or methods.
 */
package epic.mychart.android.library.appointments.details;

public final class EcheckinDetailViewModel$$ExternalSyntheticBackport0 {}
