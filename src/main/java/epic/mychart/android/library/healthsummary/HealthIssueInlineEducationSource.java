/*
 * Adapts a HealthIssue to IInlineEducationSource. It chooses the education context type, the
 * context ID and the search term from four facts about the issue: whether it is external, has a
 * non-blank ID, has a code and has a name. It reports a source only when the issue has something
 * to look up by and the shared context provider has the chosen context.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

class HealthIssueInlineEducationSource implements IInlineEducationSource {

    final HealthIssue issue;

    HealthIssueInlineEducationSource(HealthIssue issue) {
        this.issue = issue;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        // Internal issues with an ID and external issues with a code use the diagnoses context.
        // All others, including internal issues without an ID, fall back to keyword diagnoses.
        if (!issue.isExternal() && !StringUtils.isNullOrWhiteSpace(issue.getId())) {
            return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
        } else if (issue.isExternal() && issue.code != null) {
            return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
        } else {
            return InlineEducationContextProvider.InlineEducationType.KEYWORD_DIAGNOSES;
        }
    }

    @Override
    public String getInlineEducationContextID() {
        return issue.getId();
    }

    @Override
    public String getInlineEducationSearchTerm() {
        if (StringUtils.isNullOrWhiteSpace(issue.getName())) {
            return "";
        } else if (issue.code != null) {
            // Example: name Asthma with code value V1 in code set S1 gives the term Asthma^V1^S1.
            return issue.getName() + "^" + issue.code.getCodeValue() + "^" + issue.code.getCodeSet();
        } else if (!issue.isExternal() && !StringUtils.isNullOrWhiteSpace(issue.getId())) {
            // An internal issue with an ID but no code gets an empty term. Its context is
            // diagnoses, and its context ID is that ID.
            return "";
        } else {
            return issue.getName();
        }
    }

    @Override
    public boolean hasEducationSource() {
        // An issue with neither a lookup key nor a name has no source. An external issue needs a
        // code or a name. An internal issue needs an ID or a name.
        if (issue.isExternal() && issue.code == null && StringUtils.isNullOrWhiteSpace(issue.getName())) {
            return false;
        } else if (!issue.isExternal() && StringUtils.isNullOrWhiteSpace(issue.getId()) && StringUtils.isNullOrWhiteSpace(issue.getName())) {
            return false;
        } else {
            return InlineEducationContextProvider.getInlineEducationContextProviderInstance()
                    .isContextAvailable(getInlineEducationContext());
        }
    }
}
