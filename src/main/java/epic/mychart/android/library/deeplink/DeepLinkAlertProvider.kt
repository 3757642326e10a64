package epic.mychart.android.library.deeplink

import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider

/**
 * Words the alerts shown while a deep link for the organization orgId is opened.
 */
class DeepLinkAlertProvider(val orgId: String) : IDeepLinkAlertProvider
