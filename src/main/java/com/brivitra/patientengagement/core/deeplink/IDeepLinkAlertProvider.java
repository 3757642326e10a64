package com.brivitra.patientengagement.core.deeplink;

import java.io.Serializable;

/**
 * Words the alerts shown while a deep link is opened (e.g. for another organisation); set on a
 * link as DeepLinkParam.AlertProvider.
 */
public interface IDeepLinkAlertProvider extends Serializable {
}
