package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality of a component which shows the education assigned to a
 * patient as a task.
 */
@Keep
public interface IEducationComponentAPI extends IComponentAPI {

    /**
     * Creates the web page fragment of an education point of a task instance.
     *
     * @param educationId the education point to show
     * @param taskId the task the education is assigned by
     * @param instant the instance of the task
     * @param title the title of the page
     * @param reportStatus whether the page reports the patient's answers (EDUCATION_POINT_STATUS_UPDATE)
     * @param buttonStyle the button that closes the page
     * @return the fragment, or null when the education cannot be shown
     */
    MyChartWebViewFragment getEducationFragment(PatientContext patientContext, String educationId, String taskId, String instant,
                                                String title, boolean reportStatus, MyChartWebViewFragment.ButtonStyle buttonStyle);
}
