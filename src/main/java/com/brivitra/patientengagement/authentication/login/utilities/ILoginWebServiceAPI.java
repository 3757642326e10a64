/*
 * Declares four calls, each taking a UserContext and returning an IWebService typed to its
 * response model. Two calls return the legacy patient-accesses response, one returns the current
 * patient-accesses response, and one returns the federated OIDC logout response.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.models.LegacyGetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ILoginWebServiceAPI {
    IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(final UserContext userContext);

    IWebService<LegacyGetPatientAccessesResponse> legacyGetFullyFeaturedPatientAccesses(final UserContext userContext);

    /**
     * This is the only call that takes more than the user context: the caller passes two boolean
     * flags alongside it.
     */
    IWebService<LegacyGetPatientAccessesResponse> legacyGetPatientAccesses(final UserContext userContext, final boolean includeInactiveOrgsInResponse, final boolean requestOrgsHiddenFromPwdlessLogin);

    IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(final UserContext userContext);
}
