package com.brivitra.patientengagement.core.session;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the signed-in session: the organisation, its signed-in users, the people each user can
 * see and the patients' encounters. The login flow sets it and logout clears it. Contexts
 * (UserContext, PatientContext, EncounterContext) are handed out for objects of the session and
 * look them up here by identifier.
 */
public final class ContextProvider {

    private static final ContextProvider sInstance = new ContextProvider();

    private OrganizationContext mContext;
    private final Map<String, List<IPEPerson>> mPersonLists = new HashMap<>();
    private final Map<String, List<IPEEncounter>> mEncounters = new HashMap<>();

    private ContextProvider() {
    }

    public static ContextProvider get() {
        return sInstance;
    }

    /**
     * @return The theme of the signed-in organisation, or null when no one is signed in.
     */
    @Nullable
    public static IPETheme getThemeForCurrentOrganization() {
        OrganizationContext context = sInstance.getContext();
        if (context == null || context.getOrganization() == null) {
            return null;
        }
        return context.getOrganization().getTheme();
    }

    /**
     * @return The signed-in organisation and users, or null when no one is signed in.
     */
    @Nullable
    public synchronized OrganizationContext getContext() {
        return mContext;
    }

    /**
     * Starts a session with the organisation and its signed-in users.
     */
    public synchronized void setContext(IPEOrganization organization, List<IPEUser> users) {
        mContext = new OrganizationContext(organization, new ArrayList<>(users));
        mPersonLists.clear();
        mEncounters.clear();
    }

    /**
     * Sets the people (the user first, then proxy subjects) whose records the user can see.
     */
    public synchronized void setPersonList(IPEOrganization organization, IPEUser user, List<? extends IPEPerson> persons) {
        mPersonLists.put(key(organization.getIdentifier(), user.getIdentifier()), new ArrayList<>(persons));
    }

    /**
     * Ends the session.
     */
    public synchronized void clearContext() {
        mContext = null;
        mPersonLists.clear();
        mEncounters.clear();
    }

    @Nullable
    public UserContext getContext(IPEOrganization organization, IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }
        return new UserContext(organization.getIdentifier(), user.getIdentifier());
    }

    @Nullable
    public PatientContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        return new PatientContext(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
    }

    @Nullable
    public BedsideContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        if (organization == null || user == null || patient == null || encounter == null) {
            return null;
        }
        return new BedsideContext(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier(),
                encounter.getIdentifier());
    }

    /**
     * Replaces the known encounters of a patient.
     */
    public synchronized void updateEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient,
                                              List<? extends IPEEncounter> encounters) {
        mEncounters.put(key(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier()),
                new ArrayList<>(encounters));
    }

    synchronized IPEOrganization findOrganization(String organizationId) {
        if (mContext == null || mContext.getOrganization() == null) {
            return null;
        }
        IPEOrganization organization = mContext.getOrganization();
        return organization.getIdentifier() != null && organization.getIdentifier().equals(organizationId) ? organization : null;
    }

    synchronized IPEUser findUser(String organizationId, String userId) {
        if (findOrganization(organizationId) == null) {
            return null;
        }
        for (IPEUser user : mContext.getUsers()) {
            if (user.getIdentifier() != null && user.getIdentifier().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    synchronized List<IPEPerson> getPersonList(String organizationId, String userId) {
        List<IPEPerson> persons = mPersonLists.get(key(organizationId, userId));
        return persons != null ? Collections.unmodifiableList(persons) : null;
    }

    synchronized IPEPatient findPatient(String organizationId, String userId, String patientId) {
        List<IPEPerson> persons = mPersonLists.get(key(organizationId, userId));
        if (persons == null) {
            return null;
        }
        for (IPEPerson person : persons) {
            if (person instanceof IPEPatient && person.getIdentifier() != null && person.getIdentifier().equals(patientId)) {
                return (IPEPatient) person;
            }
        }
        return null;
    }

    synchronized IPEEncounter findEncounter(String organizationId, String userId, String patientId, String encounterId) {
        List<IPEEncounter> encounters = mEncounters.get(key(organizationId, userId, patientId));
        if (encounters == null) {
            return null;
        }
        for (IPEEncounter encounter : encounters) {
            if (encounter.getIdentifier() != null && encounter.getIdentifier().equals(encounterId)) {
                return encounter;
            }
        }
        return null;
    }

    private static String key(String... parts) {
        return String.join("\u001f", parts);
    }
}
