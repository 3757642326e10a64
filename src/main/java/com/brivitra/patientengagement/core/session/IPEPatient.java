package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * A patient whose record the signed-in user can see.
 */
public interface IPEPatient extends IPEPerson {

    String getWebServiceUrl(UrlType urlType);


    /**
     * @return The context id of the MyChart Now encounter last opened for the patient.
     */
    String getNowContextId();

    void setNowContextId(String nowContextId);

    List<IPEAlert> getAlerts();

    /**
     * @return True while the patient is admitted to the hospital.
     */
    boolean isAdmitted();

    /**
     * @return True while the patient is in the emergency department.
     */
    boolean isInED();
}
