package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * Interface defining the messages component functionality.
 */
@Keep
public interface IMessagesComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext patientContext);

    /**
     * The provider a medical advice message can be sent to.
     */
    interface IMessageProvider {
        String getId();

        String getPcpType();

        boolean isPcp();

        String getPhotoUrl();

        Date getOutOfContactEndDate();

        PEOrganizationInfo getPEOrganizationForMessage();

        boolean isIdEncrypted();
    }
}
