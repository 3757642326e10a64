package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.cells.ToDoFragment;
import com.brivitra.patientengagement.todo.cells.ToDoHostFragment;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.shared.ToDoChangeActionListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

public class ToDoChangesFragment extends Fragment implements ToDoFragment.DataListener, ToDoChangesAdapter.ToDoChangeSelectListener, ToDoChangeActionListener {
    /**
     * The host of this fragment.
     */
    public interface ToDoChangesHost {
        /**
         * Called only after a detail fragment has been committed for the selected change, with
         * that change's DAT and ID.
         */
        void onChangeOpened(String changeDAT, String changeID);
        /**
         * Returns the cached changes response. A null value means the data has not arrived, so
         * showChanges shows the loading view and onResume skips its refresh.
         */
        ToDoChangesResponse getChangesResult();
    }
    private RecyclerView recyclerView;
    private View loadingContainer;
    private View errorView;
    private View noChangesView;
    private ToDoChangesAdapter adapter;

    private ToDoChangesHost host;

    /**
     * Set by showChanges from the last non-null result and read by hasTodayChange. It stays false
     * until a result has been shown.
     */
    private boolean todayChangeFound;

    /**
     * Stores the patient context under the same argument key that getPatientContext reads, so the
     * value is kept in the arguments bundle when the fragment is re-created.
     */
    public static ToDoChangesFragment newInstance(PatientContext patientContext) {
        ToDoChangesFragment toDoChangesFragment = new ToDoChangesFragment();

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        toDoChangesFragment.setArguments(args);

        return toDoChangesFragment;
    }

    public void showChanges(ToDoChangesResponse result) {
        // A null result means the data has not arrived yet. The loading view is shown, and the
        // adapter, the empty view and the today flag keep their old state.
        if (result == null) {
            if (loadingContainer != null) {
                loadingContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The adapter is created in onCreate, so this needs onCreate to have run. The views are
        // null-checked because this public method can run when no view has been inflated.
        adapter.setChanges(getContext(), result);

        if (noChangesView != null) {
            // A null list and an empty list both count as having no changes.
            if (result.getToDoChanges() == null || result.getToDoChanges().size() == 0) {
                noChangesView.setVisibility(View.VISIBLE);
            } else {
                noChangesView.setVisibility(View.GONE);
            }
        }

        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        // For example, a result whose list holds one change dated today sets the flag to true.
        todayChangeFound = containsTodayChange(result.getToDoChanges());
    }

    /**
     * Gets the patient context.
     *
     * @return the patient context
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return (PatientContext) getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    /**
     * Returns the number of changes that have not been viewed.
     *
     * @return the number of unviewed changes
     */
    public int getChangeCount() {
        // Counts only entries whose isViewed is false, so three changes with one viewed gives 2. A
        // null response or a null list gives 0. The host is set in onAttach, so this must not be
        // called before the fragment is attached.
        int changeCount = 0;

        ToDoChangesResponse response = host.getChangesResult();
        if (response != null && response.getToDoChanges() != null) {
            for(ToDoChange change : response.getToDoChanges()) {
                if (!change.isViewed()) {
                    changeCount++;
                }
            }
        }

        return changeCount;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }

        // When the activity implements IComponentHost it gets the first chance to handle the
        // failure. The generic alert appears only when the activity does not implement it or its
        // handler returns false.
        if (!(getContext() instanceof IComponentHost && ((IComponentHost) getContext()).handleWebServiceTaskFailed(e))) {
            ToDoUtils.showErrorAlert(getActivity());
        }
    }

    @Override
    public void onDataLoaded(ToDoChangesResponse response) {

        ToDoHostFragment hostFragment = (ToDoHostFragment) getParentFragment();
        if (hostFragment != null && hostFragment.getContext() != null) {
            ToDoUtils.notifyToDoChangesUpdated(hostFragment.getContext());
        }

        showChanges(response);
    }

    @Override
    public void onChangeSelected(ToDoChange toDoChange) {
        ToDoHostFragment hostFragment = (ToDoHostFragment) getParentFragment();
        if (hostFragment != null) {
            // Turns the parent's accessibility visibility off before the detail fragment is added
            // above it.
            hostFragment.setAccessibilityVisible(false);

            Fragment fragment = null;
            if (getPatientContext() == null || getPatientContext().getOrganization() == null || getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)
                    && getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
                //Change details endpoint is MO compliant so we are using the MO to Do change detailsWebViewFragment.
                IToDoComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                // If the component API is not registered or there is no context, fragment stays
                // null. In that case no transaction, submission or host callback follows.
                if (api != null && getContext() != null) {
                    fragment = api.getToDoChangeDetailsWebViewFragment(getPatientContext(), getContext(), toDoChange.getChangeID(), toDoChange.getChangeDAT());
                }
            } else {
                fragment = ToDoChangeDetailsFragment.newInstance(getPatientContext(), toDoChange, toDoChange.isViewed());
            }

            FragmentManager fragmentManager = hostFragment.getFragmentManager();
            // The detail fragment is added into wp_component_frame rather than replacing the list,
            // and it is pushed on the back stack, so going back returns to this list.
            if (fragment != null && fragmentManager != null) {
                hostFragment.getFragmentManager().beginTransaction()
                        .add(R.id.wp_component_frame, fragment)
                        .addToBackStack(null)
                        .commit();
                if (!toDoChange.isViewed()) {
                    Fragment f = fragmentManager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                    if (f instanceof ToDoHostFragment) {
                        ((ToDoHostFragment) f).submitTaskCompletion(toDoChange);
                    }
                }
                host.onChangeOpened(toDoChange.getChangeDAT(), toDoChange.getChangeID());
            }

        }
    }
    /**
     * Returns true at the first entry whose change date DateUtil reports as today. Null entries
     * fail the instanceof test and are skipped, and a null or empty list gives false.
     */
    public boolean containsTodayChange(List<ToDoChange> ToDoChanges) {
        if (ToDoChanges != null && ToDoChanges.size() != 0) {
            for (int i = 0; i < ToDoChanges.size(); i++) {
                if (ToDoChanges.get(i) instanceof ToDoChange && DateUtil.isDateToday(ToDoChanges.get(i).getChangeDate())) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean hasTodayChange() {
        return todayChangeFound;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();

        if (!(parentFragment instanceof ToDoChangesHost)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ToDoChangesFragment.ToDoChangesHost.class.getName());
        }

        host = (ToDoChangesHost) parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate rather than onCreateView, so the same adapter and its
        // data are reused when the view is re-created.
        adapter = new ToDoChangesAdapter(getContext(), getPatientContext());
        adapter.setChangeSelectListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_todo_changes_fragment, container, false);

        // set the recyclerView properties
        recyclerView = v.findViewById(R.id.wp_todo_changes_recycler_view);
        loadingContainer = v.findViewById(R.id.Loading_Container);
        errorView = v.findViewById(R.id.wp_error_view);
        noChangesView = v.findViewById(R.id.wp_no_todo_changes);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Without changes security nothing is read from the host: the loading view is hidden and
        // the empty view is shown. With it, a null cached result leaves the loading view up until
        // onDataLoaded delivers data.
        if (ToDoUtils.hasToDoChangesSecurity(getPatientContext())) {
            showChanges(host.getChangesResult());
        } else {
            loadingContainer.setVisibility(View.GONE);
            noChangesView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the adapter from the host's cache each time the screen resumes, for example
        // after a detail fragment is popped. Unlike showChanges, it leaves the empty view and the
        // today flag unchanged.
        if (host.getChangesResult() != null) {
            adapter.setChanges(getContext(), host.getChangesResult());
        }
    }
}
