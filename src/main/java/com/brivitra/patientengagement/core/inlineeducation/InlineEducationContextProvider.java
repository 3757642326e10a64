package com.brivitra.patientengagement.core.inlineeducation;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Knows which kinds of inline education the organisation offers.
 */
public final class InlineEducationContextProvider {

    /**
     * The kinds of records education can be looked up for.
     */
    public enum InlineEducationType {
        DIAGNOSES,
        KEYWORD_DIAGNOSES,
        MEDICATIONS,
        PROCEDURES
    }

    private static final InlineEducationContextProvider sInstance = new InlineEducationContextProvider();

    private final Set<InlineEducationType> mAvailableContexts = EnumSet.noneOf(InlineEducationType.class);

    private InlineEducationContextProvider() {
    }

    public static InlineEducationContextProvider getInlineEducationContextProviderInstance() {
        return sInstance;
    }

    /**
     * Replaces the kinds of education the organisation offers.
     */
    public synchronized void setAvailableContexts(Collection<InlineEducationType> contexts) {
        mAvailableContexts.clear();
        mAvailableContexts.addAll(contexts);
    }

    public synchronized boolean isContextAvailable(InlineEducationType type) {
        return mAvailableContexts.contains(type);
    }
}
