package com.brivitra.patientengagement.core.deeplink;

/**
 * Words the alerts shown while a deep link is opened (e.g. for another organisation); set on a
 * link as DeepLinkParam.AlertProvider.
 */
public interface IDeepLinkAlertProvider {
}
