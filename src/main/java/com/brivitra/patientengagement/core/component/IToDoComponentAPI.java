package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the To Do component functionality.
 */
@Keep
public interface IToDoComponentAPI extends IComponentAPI {

    /**
     * Returns a Fragment handling ToDos overview.
     *
     * @param patientContext   the selected patient context
     * @param isReordered      whether the currently logged in user's organization has the
     *                         capability to return a ToDo list via ToDoWebOrderService or not, false will cause the
     *                         fragment to attempt to request ToDos directly via ToDoWebService instead
     * @return a Fragment containing a TodosFragment that will display ToDos
     */
    Fragment getToDoFragment(PatientContext patientContext, boolean isReordered);

    /**
     * Returns a Fragment handling a specific ToDo task.
     *
     * @param patientContext   the selected patient context
     * @param mychartCSN       MyChart CSN for the ToDo task
     * @param toDoTaskID       ToDo task ID
     * @return a Fragment containing a ToDosFragment that will display ToDo task details.
     */
    Fragment getToDoFragment(PatientContext patientContext, String mychartCSN, String toDoTaskID);

    /**
     * Returns a Fragment handling ToDos overdue status.
     *
     * @param context - A PatientContext for THIS specific query.
     * @return a Fragment containing TodosOverdueFragment containing overdue ToDos
     */
    Fragment getToDoOverdueFragment(PatientContext context);

    /**
     * Method determines whether the user has access to DeepLink's ToDo feature.
     *
     * @param patientContext the selected patient context
     * @return a ComponentAccessResult which encapsulates whether the user has access to use the deep link ToDo and, if not, a reason why
     */
    ComponentAccessResult hasAccessForToDo(PatientContext patientContext);

    /**
     * Checks to determine whether the user has access to the ToDo Changes Details web view.
     *
     * @param patientContext selected patient context
     * @return a ComponentAccessResult which encapsulates whether the user has access to use the ToDo Changes Detail and, if not, a reason why
     */
    ComponentAccessResult hasAccessForToDoChangesDetail(PatientContext patientContext);

    /**
     * Returns the ToDosChangesDetailWebView fragment.
     *
     * @param context          - Context from the component so we can use the activity.
     * @param patientContext   - the selected patient context
     * @param mychartCSN       - MyChart CSN for the ToDo task
     * @param toDoTaskID       - ToDo task ID
     * @return MyChartWebViewFragment an instance of the ToDoChangesDetailWebView.
     */
    MyChartWebViewFragment getToDoChangeDetailsWebViewFragment(PatientContext patientContext, Context context, final String mychartCSN, final String toDoTaskID);

    /**
     * Gets the generated Args that have been configured correctly to launch the MyChartwebView
     * @param patientContext   - the selected patient context
     * @param context          - Context from the component so we can use the activity.
     * @param mychartCSN -Mychartcsn for the ToDo task
     * @param navUrl - Navigational url to navigate to
     * @param headerTitle = Title of the header nav bar.
     * @return Bundle of the generated change detail args
     */
    Bundle getFragmentArgumentsForChangeDetails(PatientContext patientContext, Context context, final String mychartCSN, final String navUrl ,final boolean headerTitle);


    /**
     * To Do API to launch the ChangeDetails web view
     * @param patientContext   - the selected patient context
     * @param context          - Context from the component so we can use the activity.
     * @param mychartCSN -MyChart csn for the ToDo task
     * @param navUrl - Navigational url to navigate to
     * @param headerTitle = Title of the header nav bar.
     */
    void markChangeAsViewed(PatientContext patientContext, Context context, final String mychartCSN, final String navUrl ,final boolean headerTitle);

    /**
     * To Do api to update the task status
     * @param patientContext   - the selected patient context
     * @param context          - Context from the component so we can use the activity.
     * @param todoCsn -MyChart csn for the ToDo task
     * @param todoTaskId -MyChart task id for the ToDo task
     * @param newTaskStatus - Int value for the status of the task to update the state.
     */
    void updateTaskStatus(PatientContext patientContext, Context context, final String todoCsn, final String todoTaskId, final int newTaskStatus, final int position);

}
