package com.brivitra.patientengagement.authentication.login.models

/**
 * An organization's login configuration file.
 *
 * @param cacheString The file's text as read, which the organization login cache stores and reads
 * back.
 */
class LoginConfigurationFile(val cacheString: String?)
