package com.brivitra.patientengagement.authentication.login.models

/**
 * The organization's login information as the server answers it, kept in the organization login
 * cache per organization and language.
 */
class GetLoginInformationResponse
