/*
 * A procedure from event details that can act as a source of inline education. It is identified by
 * its procedure ID within the procedures context.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class Procedure implements IInlineEducationSource {

    @SerializedName("HasEducationSource")
    private boolean hasEducationSourceFlag;

    @SerializedName("ProcedureID")
    private String procedureId;

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.PROCEDURES;
    }

    @Override
    public String getInlineEducationContextID() {
        return procedureId;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        return "";
    }

    @Override
    public boolean hasEducationSource() {
        // Either condition is enough: the inline education provider reports the procedures context
        // as available, or the server set HasEducationSource.
        return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || hasEducationSourceFlag;
    }
}
