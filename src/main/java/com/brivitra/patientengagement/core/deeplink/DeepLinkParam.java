package com.brivitra.patientengagement.core.deeplink;

/**
 * Values that go with a deep link.
 */
public enum DeepLinkParam {
    /**
     * The organisation the link belongs to.
     */
    OrgId,
    /**
     * The encrypted account of the person whose record the link opens.
     */
    EncryptedAccountId,
    /**
     * The IDeepLinkAlertProvider that words the alerts shown for the link.
     */
    AlertProvider,
    /**
     * The DeepLinkContext the link was opened from.
     */
    Context
}
