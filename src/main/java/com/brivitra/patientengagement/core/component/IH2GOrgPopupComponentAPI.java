package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

/**
 * Interface defining the popup that lists the organizations whose data could not be loaded.
 */
@Keep
public interface IH2GOrgPopupComponentAPI extends IComponentAPI {

    /**
     * @param source The page the user is picking the org for
     * @return A dialog that allows users to get rid of contradicting data.
     */
    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> updatedOrgs, String source);

    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> updatedOrgs, String source, boolean isOnWelcomePage);
}
