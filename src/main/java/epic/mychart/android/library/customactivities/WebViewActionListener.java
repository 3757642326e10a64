/*
 * Declares an empty package-private interface with no methods or constants.
 */
package epic.mychart.android.library.customactivities;

interface WebViewActionListener {}
