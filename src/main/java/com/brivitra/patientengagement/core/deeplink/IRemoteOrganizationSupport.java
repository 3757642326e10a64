package com.brivitra.patientengagement.core.deeplink;

/**
 * A screen that can show content of another organisation than the one signed in to.
 */
public interface IRemoteOrganizationSupport {

    /**
     * @return Whether the screen may be launched with another organisation's context.
     */
    boolean supportsH2GLaunchContext();
}
