package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.cells.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ThemeColors;

/**
 * A component API host for displaying a To Do fragment.
 */
public class ToDoComponentHostFragment extends Fragment {
    /**
     * Returns the To Do fragment showing overdue tasks.
     *
     * @param pContext the patient context
     * @return the fragment
     */
    public static Fragment createHost(PatientContext pContext) {
        // The overdue view takes no deep link, so the ID and instant are empty strings.
        return createHostFragment(pContext, false, "", "", true);
    }

    /**
     * Returns the To Do fragment. Deep link info is provided externally.
     *
     * @param pContext the patient context
     * @param id       the id
     * @param instant  the instant
     * @return the fragment
     */
    public static Fragment createDeepLinkHost(PatientContext pContext, String id, String instant) {
        return createHostFragment(pContext, false, id, instant, false);
    }

    /**
     * Returns the To Do fragment, optionally opened to the To Do changes.
     *
     * @param pContext   the patient context
     * @param showChange true if it should go straight to the changes
     * @return the fragment
     */
    public static Fragment createChangesHost(PatientContext pContext, boolean showChange) {
        return createHostFragment(pContext, showChange, "", "", false);
    }

    /**
     * Every key is always written, so onActivityCreated's containsKey checks are only defensive.
     */
    private static Fragment createHostFragment(PatientContext pContext, boolean showChange, String id, String instant, boolean overdue) {
        Fragment host = new ToDoComponentHostFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", pContext);
        bundle.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange", showChange);
        bundle.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", id);
        bundle.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", instant);
        bundle.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", overdue);
        host.setArguments(bundle);
        return host;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean showToDoChange = false;

        // Check for deep link values
        String deepLinkTaskID = "";
        String deepLinkTaskInstant = "";
        boolean deepLinkOverdue = false;
        if (getArguments() != null) {
            // Check for show to do change data
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoChange")) {
                showToDoChange = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange");
            }

            // Check for deep link values
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID")) {
                deepLinkTaskID = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant")) {
                deepLinkTaskInstant = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue")) {
                deepLinkOverdue = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue");
            }
        }

        if (getFragmentManager() != null) {
            Fragment hostFragment = (ToDoHostFragment) getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFragment == null) {
                // showToDoChange takes precedence over both the overdue flag and any deep link
                // values.
                if (showToDoChange) {
                    hostFragment = ToDoHostFragment.newInstance(getPatientContext(), ToDoHostFragment.ActivityType.TODO_CHANGES_ACTIVITY);
                } else {
                    PatientContext patientContext = getPatientContext();
                    if (deepLinkOverdue) {
                        hostFragment = ToDoHostFragment.newInstance(patientContext);
                    } else {
                        hostFragment = ToDoHostFragment.newInstance(patientContext, ToDoHostFragment.ActivityType.TODO_ACTIVITY, deepLinkTaskID, deepLinkTaskInstant, false);
                    }
                }
            }
            if (!hostFragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.wp_component_frame, hostFragment, "ToDo.tasks.ToDoHostFragment").commit();
            }
        }

        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // The organization theme is applied only when both the patient context and its
            // organization are present.
            ThemeColors.applyTheme(getContext(), getPatientContext().getOrganization().getTheme());
        }
    }
}
