package com.brivitra.patientengagement.core.inlineeducation;

/**
 * Something on screen (a diagnosis, procedure or medication) that education can be looked up for,
 * by its context and ID or by a search term.
 */
public interface IInlineEducationSource {

    InlineEducationContextProvider.InlineEducationType getInlineEducationContext();

    String getInlineEducationContextID();

    String getInlineEducationSearchTerm();

    boolean hasEducationSource();
}
