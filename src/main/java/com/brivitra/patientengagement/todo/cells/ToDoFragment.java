package com.brivitra.patientengagement.todo.cells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.QuestionnaireList;
import com.brivitra.patientengagement.todo.models.ToDoTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskEvent;
import com.brivitra.patientengagement.todo.models.TimeZoneChange;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.ToDoCategory;
import com.brivitra.patientengagement.todo.models.responses.TaskDetailsListResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class ToDoFragment extends Fragment {

    /**
     * Implemented by the parent fragment; it gets the built list with the time-zone settings from
     * getStyle, and a signal when existing items change.
     */
    interface ViewCallback {
        void onToDoListReady(CellState cellState, TimeZoneChange timeZoneChange);

        void onListUpdated();
    }

    public interface DataListener {
        void onWebServiceError(WebServiceFailedException e);

        void onDataLoaded(ToDoChangesResponse itemList);
    }

    public interface ItemsListener {
        void onItemsChanged(QuestionnaireList value);
    }

    private boolean reviewMode;
    /**
     * Last non-null CellState given to setToDoList; it is null before that and after
     * resetAndReload, and getCounts then returns an empty table.
     */
    private CellState todoList = null;
    ViewCallback callback;
    /**
     * Most recent background load, kept so isLoading can report on it and so resetAndReload and
     * onDestroy can cancel it.
     */
    private AsyncTask<ToDoResponse, Void, CellState> loadTask;
    /**
     * True until startLoad copies the notification flag of its request into it.
     */
    private boolean canLoad = true;
    DataListener errorListener;
    ToDoChangesResponse itemList;
    /**
     * Supplies the time-zone settings for getStyle and is the request that reloadRequest runs
     * again; dispatchAction adds time zones to it.
     */
    ToDoResponse loadRequest;
    private ItemsListener itemsListener;
    /**
     * The same instance always goes to ItemsListener; onItemsReceived replaces its contents rather
     * than the object.
     */
    private final QuestionnaireList todoItems = new QuestionnaireList();
    /**
     * Task instances already reported as viewed during this fragment's life, so markItemsViewed
     * sends each one's event at most once; what counts as a duplicate depends on TaskInstance
     * equality.
     */
    private HashSet<TaskInstance> viewedItems = new HashSet<>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the retained
     * fragment.
     */
    private BroadcastReceiver companionReceiver = new CompanionNotificationReceiver(this);

    /**
     * Stores the patient context in the arguments under the same key that getPatientContext reads
     * back.
     */
    public static ToDoFragment newInstance(PatientContext patientContext) {
        ToDoFragment todoFragment = new ToDoFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        todoFragment.setArguments(args);
        return todoFragment;
    }

    void setToDoList(CellState cellState) {
        // Only update and notify the callback if the content is valid
        if (cellState != null) {
            todoList = cellState;
            if (callback != null) {
                callback.onToDoListReady(cellState, getStyle());
            }
        }
    }

    private void onItemsReceived(TaskDetailsListResponse response) {
        // A null task list becomes an empty list, so the shared QuestionnaireList is cleared
        // rather than left with stale items.
        List items = response.getTasks() != null ? response.getTasks() : new ArrayList<>();
        todoItems.setItems(items);
        if (itemsListener != null) {
            itemsListener.onItemsChanged(todoItems);
        }
    }

    private void startLoad(ToDoResponse request) {
        // Without a patient context nothing starts, and loadTask keeps its previous task.
        if (getPatientContext() == null) {
            return;
        }
        loadTask = new ToDoLoader(getPatientContext(), new ToDoLoaderCallback(this));
        canLoad = request.isNotifOn();
        // The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    private void loadHomeItems() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        // Category ids are sent as decimal strings of each category's integer value.
        List<String> categories = new ArrayList<>();

        ComponentAccessResult homePageAccessStatus = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class).getHomepageAccessResult();

        // When the home page component reports ACCESS_ALLOWED, the appointment and health advisory
        // categories are left out; upcoming orders and tasks are checked in either case.
        if (homePageAccessStatus != ComponentAccessResult.ACCESS_ALLOWED) {
            if (ToDoUtils.hasAppointmentsAccess(getPatientContext()))
                categories.add(Integer.toString(ToDoCategory.APPOINTMENT.getIntegerValue()));
            if (ToDoUtils.hasHealthAdvisoryAccess(getPatientContext()))
                categories.add(Integer.toString(ToDoCategory.HEALTHADVISORY.getIntegerValue()));
        }
        if (ToDoUtils.hasUpcomingOrdersAccess(getPatientContext()))
            categories.add(Integer.toString(ToDoCategory.UPCOMINGORDERS.getIntegerValue()));

        // Either full task access or view-only task access adds the tasks category.
        if (ToDoUtils.hasTasksAccess(getPatientContext()) || ToDoUtils.hasTasksViewAccess(getPatientContext())) {
            categories.add(Integer.toString(ToDoCategory.TASKS.getIntegerValue()));
        }

        ToDoComponentApi.getInstance().getToDoItems(getPatientContext(), categories).setCompleteListener(new ToDoItemsCompleteListener(this)).setErrorListener(new ToDoItemsErrorListener(this)).run();
    }

    private void loadCompanionData() {
        PatientContext patientContext = getPatientContext();
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }

        // Only a completion listener is set here; the result goes straight to onItemsReceived.
        ToDoComponentApi.getInstance().getTaskDetails(patientContext).setCompleteListener(response -> onItemsReceived(response)).run();
    }

    private void loadSummary() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        ToDoComponentApi.getInstance().getToDoChanges(getPatientContext(), 5, 6).setCompleteListener(new ToDoChangesCompleteListener(this)).setErrorListener(new ToDoChangesErrorListener(this)).run();
    }

    private boolean hasTasks() {
        return ToDoUtils.hasTaskDetailsAccess(getPatientContext());
    }

    /**
     * Static, so it holds no implicit reference to the fragment and reaches it only through the
     * callback passed in.
     */
    static class ToDoLoader extends AsyncTask<ToDoResponse, Void, CellState> {

        interface LoadCallback {
            void onLoaded(CellState cellState);
            void onEmpty();
        }

        private LoadCallback callback;
        private PatientContext patientContext;

        public ToDoLoader(PatientContext pc, LoadCallback listener) {
            patientContext = pc;
            callback = listener;
        }

        @Override
        protected CellState doInBackground(ToDoResponse... args) {
            // Reads only the first argument, so the task must be executed with at least one
            // request.
            ToDoResponse request = args[0];
            CellState cellState = new CellState();

            cellState.loadItems(
                    patientContext, request.getAppointments(),
                    request.getHealthAdvisories(), request.getItems(), request.getTasks(), null, null, request.getTimeZoneSettings());

            // Date rules apply only when grouping by date is on and the matching count is above
            // zero; both can apply, overdue first, each against the current time.
            if (cellState.getOverdueCount() > 0 && cellState.shouldGroupByDate()) {
                cellState.applyDateRule(new Date(), new CellState.ToDoDateRule(LinkItem.SectionMode.TODAY_TO_OVERDUE));
            }

            if (cellState.getFutureCount() > 0 && cellState.shouldGroupByDate()) {
                cellState.applyDateRule(new Date(), new CellState.ToDoDateRule(LinkItem.SectionMode.TODAY_TO_FUTURE));
            }

            return cellState;
        }

        @Override
        protected void onPostExecute(CellState result) {
            if (result == null) {
                callback.onEmpty();
            } else {
                callback.onLoaded(result);
            }
        }
    }

    public Hashtable<ToDoTask.TaskType, Integer> getCounts() {
        return todoList != null ? todoList.getCounts() : new Hashtable<ToDoTask.TaskType, Integer>();
    }

    public void dispatchAction(TimeZoneInfo timeZoneInfo) {
        // loadRequest must already be set when this is called.
        loadRequest.addTimeZone(timeZoneInfo);
    }

    /**
     * Marks every change whose changeDAT equals taskId and whose changeID equals instanceId, not
     * just the first match; the parent is notified even when the ids are blank or nothing matched.
     */
    public void markCompleted (String taskId, String instanceId) {
        if (itemList != null && !StringUtils.isNullOrWhiteSpace(taskId) && !StringUtils.isNullOrWhiteSpace(instanceId))
        {
            for (int i = 0; i < itemList.getToDoChanges().size(); i++) {
                if (itemList.getToDoChanges().get(i).getChangeDAT().equals(taskId) && itemList.getToDoChanges().get(i).getChangeID().equals(instanceId)) {
                    itemList.getToDoChanges().get(i).setViewed(true);
                }
            }
        }
        notifyListUpdated();
    }

    public void markItemsViewed(List<TaskInstance> tasks) {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        List<TaskEvent> taskEventList = new ArrayList<>();
        // Each new instance goes into viewedItems as soon as its event is queued, whether or not
        // the send later succeeds, so later calls skip it.
        for (TaskInstance t: tasks) {
            if (!viewedItems.contains(t)) {
                viewedItems.add(t);
                taskEventList.add(new TaskEvent(t, TaskEvent.EventType.TASK_INSTANCE_VIEWED));
            }
        }

        // An empty or fully seen list sends no request.
        if (taskEventList.size() < 1) {
            return;
        }

        ToDoComponentApi.getInstance().sendTaskEvents(getPatientContext(), taskEventList).setCompleteListener(new TaskEventsCompleteListener(this)).setErrorListener(new TaskEventsErrorListener(this)).run();
    }

    public void setReviewMode(boolean newValue) {
        reviewMode = newValue;
    }

    public boolean getCanLoad() {
        return canLoad;
    }

    public CellState getTodoList() {
        return todoList;
    }

    public TimeZoneChange getStyle() {
        // Falls back to a new TimeZoneChange when no request has been stored yet.
        return loadRequest != null ? loadRequest.getTimeZoneSettings() : new TimeZoneChange();
    }

    // region Getters
    protected PatientContext getPatientContext() {
        // Null when the arguments or the key are missing, which is why every loader checks it
        // first.
        return getArguments() != null && getArguments().containsKey("ToDo_PatientContext") ?
                (PatientContext) getArguments().getParcelable("ToDo_PatientContext") :
                null;
    }

    public QuestionnaireList getItems() {
        return todoItems;
    }

    public boolean getReviewMode() {
        return reviewMode;
    }

    public ToDoChangesResponse getItemList(){
        return itemList;
    }

    // endregion

    /**
     * Call this method to check whether loading is in progress
     */
    public boolean isLoading() {
        // A PENDING or RUNNING task counts as loading; no task at all counts as not loading.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public void notifyListUpdated() {
        if (callback != null) {
            callback.onListUpdated();
        }
    }

    public void reload() {
        if (shouldLoadSummary())
        {
            // Clearing the summary first makes getItemList return null, and markCompleted match
            // nothing, until itemList is set again.
            itemList = null;
            loadSummary();
        }
    }

    public void resetAndReload() {
        // Drops the current list and cancels any running loader before home items are requested
        // again; cancel(true) may interrupt the worker thread.
        todoList = null;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadHomeItems();
    }

    public void reloadRequest()
    {
        // startLoad reads the notification flag of this request, so loadRequest must be set
        // whenever a patient context exists.
        startLoad(loadRequest);
    }

    protected boolean shouldLoadSummary() {
        return getPatientContext() != null && ToDoUtils.hasTasksAccess(getPatientContext());
    }

    // region Fragment lifecycle methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Ensures that the interface was implemented by the parent fragment, throws exceptions if it wasn't.
        Fragment target = getParentFragment();
        if (!(target instanceof ViewCallback)) {
            throw new IllegalArgumentException(target.toString() + " must implement " + ViewCallback.class.getName());
        }

        callback = (ViewCallback)target;

        if (!(target instanceof DataListener)) {
            throw new IllegalArgumentException(target.toString() + " must implement " + DataListener.class.getName());
        }

        errorListener = (DataListener)target;

        if (!(target instanceof ItemsListener)) {
            throw new IllegalArgumentException(target.toString() + " must implement " + ItemsListener.class.getName());
        }

        itemsListener = (ItemsListener)target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment and its loaded state across configuration changes, so onCreate and
        // its loads run once, while onAttach and onDetach still rebind the parent each time.
        setRetainInstance(true);
        loadHomeItems();
        if (shouldLoadSummary()) {
            loadSummary();
        }
        if (hasTasks()) {
            loadCompanionData();
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(companionReceiver, new IntentFilter("CustomFcmListenerService.RECEIVED_COMPANION_NOTIFICATION"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled loader never reaches onPostExecute, so no result is delivered after
        // destruction.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(companionReceiver);
    }
    // endregion

    @Override
    public void onDetach() {
        super.onDetach();
        // All parent listeners are cleared; the next onAttach sets them again.
        callback = null;
        errorListener = null;
        itemsListener = null;
    }
}
