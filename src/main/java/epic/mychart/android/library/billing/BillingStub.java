/*
 * An empty package-private class; it declares no fields or methods.
 */
package epic.mychart.android.library.billing;

class BillingStub {
}
