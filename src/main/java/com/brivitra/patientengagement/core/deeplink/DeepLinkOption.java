package com.brivitra.patientengagement.core.deeplink;

/**
 * How a deep link is to be opened.
 */
public enum DeepLinkOption {
    /**
     * The link belongs to another organisation than the signed-in one: ask before switching.
     */
    ShowAlertForMismatchedOrg,
    /**
     * Switch to the person named by DeepLinkParam.EncryptedAccountId first.
     */
    SwitchPersonContext
}
