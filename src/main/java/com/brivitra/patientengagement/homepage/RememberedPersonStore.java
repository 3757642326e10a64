package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the person whose record the user chose to open by default on the proxy splash screen, one
 * per user of an organization, for the running session.
 */
public final class RememberedPersonStore {

    private static final Map<String, String> sRememberedPersons = new HashMap<>();

    private RememberedPersonStore() {
    }

    public static synchronized void rememberPerson(UserContext userContext, IPEPerson person) {
        sRememberedPersons.put(userContext.getOrganizationId() + "|" + userContext.getUserId(),
                person.getIdentifier());
    }

    /**
     * @return The identifier of the person the user chose to open by default, or null.
     */
    public static synchronized String getRememberedPersonId(UserContext userContext) {
        return sRememberedPersons.get(userContext.getOrganizationId() + "|" + userContext.getUserId());
    }
}
