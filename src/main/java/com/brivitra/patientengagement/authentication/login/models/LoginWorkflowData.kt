/*
 * What the login screen is started for: the organization to log in to and the workflow that
 * brought the user there. It travels in the login intent as a Serializable.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.io.Serializable

data class LoginWorkflowData(val orgId: String?, val workflow: Workflow) : Serializable {

    sealed class Workflow : Serializable {
        /** The organization was picked in the app's own organization selection. */
        data object OrgSelectInternal : Workflow()

        /** A pre-login deep link names the organization; the link itself runs separately. */
        data object PreLoginDeepLink : Workflow()

        /** Log in with an auth token handed over by a deep link. */
        data class AuthTokenLogin(val username: String?, val authToken: String, val state: String) : Workflow()

        /** Log in with an OAuth code handed over by a deep link. */
        data class OAuthCodeLogin(val oauthToken: String, val state: String) : Workflow()

        /** Log in to a member organization with an access token from the central login service. */
        data class CentralAccessTokenLogin(val accessToken: String) : Workflow()
    }
}
