/*
 * Declares an empty package-private class with no fields or methods.
 */
package epic.mychart.android.library.billing;

class BillingPlaceholder {
}
