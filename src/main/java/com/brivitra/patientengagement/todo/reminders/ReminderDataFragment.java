package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.PersonalizedGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneChange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ReminderDataFragment extends Fragment {
    /**
     * Parent fragment, set in onAttach and cleared in onDetach; the listeners check it for null
     * before calling it.
     */
    ReminderDataCallbacks callbacks;
    /**
     * Starts empty in onCreate and is replaced by the fetched list in FetchCompleteListener.
     */
    List<PersonalizedGroup> reminderGroups;
    /**
     * Null until a fetch succeeds; the time-zone and toggle save listeners write the new title and
     * alert flag into it.
     */
    TimeZoneChange settings;
    // 0 while loading, 1 once loaded, -1 if loading failed
    int loadState;
    boolean saving;

    public static ReminderDataFragment newInstance(PatientContext patientContext){
        ReminderDataFragment fragment = new ReminderDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends time as a decimal string, so 28800 becomes "28800"; success applies it to the matching
     * group, and failure reports reminderId.
     */
    private void saveReminderTime(final String reminderId, final int time){
        saving = true;
        if(getPatientContext() != null && getPatientContext().getPatient() != null){
            ToDoComponentApi.getInstance().saveReminderTime(getPatientContext(), reminderId, Integer.toString(time))
                    .setCompleteListener(new SaveTimeCompleteListener(this, reminderId, time))
                    .setErrorListener(new SaveTimeErrorListener(this, reminderId))
                    .run();
        }
    }

    /**
     * onSaveReminderStarted fires only when a request is actually sent; errors go to
     * FooterErrorListener.
     */
    private void saveReminder(final String timeZoneTitle){
        saving = true;
        if(getPatientContext() != null && getPatientContext().getPatient() != null){
            callbacks.onSaveReminderStarted();
            ToDoComponentApi.getInstance().saveTimeZone(getPatientContext(), timeZoneTitle)
                    .setCompleteListener(new SaveReminderCompleteListener(this, timeZoneTitle))
                    .setErrorListener(new FooterErrorListener(this))
                    .run();
        }
    }

    private void saveToggle(final boolean enabled){
        saving = true;
        if(getPatientContext() != null && getPatientContext().getPatient() != null){
            ToDoComponentApi.getInstance().saveToggle(getPatientContext(), enabled)
                    .setCompleteListener(new ToggleCompleteListener(this, enabled))
                    .setErrorListener(new ToggleErrorListener(this))
                    .run();
        }
    }

    /**
     * Finds the group whose numeric id equals the parsed reminderIdStr and sets its reminder time;
     * the id must parse as a long and match a loaded group.
     */
    final void applyTimeToGroup(String reminderIdStr, int time){
        long reminderId = Long.valueOf(reminderIdStr);
        PersonalizedGroup changeTimeGroup = null;
        for(PersonalizedGroup group : reminderGroups){
            if(group.getGroupId() == reminderId){
                changeTimeGroup = group;
                break;
            }
        }
        // time is seconds after midnight GMT
        Calendar cal = Calendar.getInstance();
        // Setting the zone before the fields makes hour 0 mean midnight GMT rather than local
        // midnight.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // Calendar is lenient by default, so SECOND beyond 59 rolls into minutes and hours: 28800
        // gives 08:00:00 GMT on the current GMT date, with milliseconds left from the current
        // instant.
        cal.set(Calendar.SECOND, time);
        changeTimeGroup.setReminderTime(cal.getTime());
    }

    private void loadSettings(){
        // Sends nothing without a patient, in which case no listener fires and loadState stays 0.
        if(getPatientContext() != null && getPatientContext().getPatient() != null)
            ToDoComponentApi.getInstance().getGroupsAndTimeZone(getPatientContext())
                    .setCompleteListener(new FetchCompleteListener(this))
                    .setErrorListener(new FetchErrorListener(this))
                    .run();
    }

    /**
     * Returns null when there are no arguments or the key is absent, which makes every request
     * method skip sending.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    public int getLoadState(){
        return loadState;
    }

    /**
     * When reminders are not enabled for the patient, reports onFooterError directly, without a
     * toast and without touching saving.
     */
    public void updateReminder(String timeZone){
        if(ToDoUtils.isRemindersEnabled(getPatientContext())) {
            saveReminder(timeZone);
        } else {
            callbacks.onFooterError();
        }
    }

    /**
     * When reminders are not enabled, reports onSaveTimeError for that id without sending and
     * without changing the group.
     */
    public void updateReminderTime(String reminderId, int time){
        if(ToDoUtils.isRemindersEnabled(getPatientContext())) {
            saveReminderTime(reminderId, time);
        } else {
            callbacks.onSaveTimeError(reminderId);
        }
    }

    /**
     * Gated on notifications being enabled, not reminders, unlike the other two update methods.
     */
    public void updateToggle(boolean checked){
        if(ToDoUtils.isNotificationsEnabled(getPatientContext())) {
            saveToggle(checked);
        } else {
            callbacks.onToggleError();
        }
    }

    public List<PersonalizedGroup> getReminderGroups(){
        return reminderGroups;
    }

    public TimeZoneChange getSettings(){
        return settings;
    }

    public boolean isSaving(){
        return saving;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the parent does not implement ReminderDataCallbacks, so this fragment must
        // be added as a child of such a fragment.
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof ReminderDataCallbacks){
            callbacks = (ReminderDataCallbacks) parentFragment;
        } else {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ReminderDataCallbacks.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, and the listeners' reference to it, across
        // configuration changes, so onCreate and the fetch do not rerun on rotation.
        setRetainInstance(true);
        reminderGroups = new ArrayList<>();
        loadState = 0;
        saving = false;
        loadSettings();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping callbacks stops calls into a destroyed parent; results that arrive meanwhile
        // are still stored on this fragment.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs reminderGroups to be an ArrayList; the list made in onCreate is one, and
        // a fetched list must be too.
        outState.putParcelableArrayList("companion.notification_groups", (ArrayList<PersonalizedGroup>) reminderGroups);
        outState.putBoolean("companion.restoreSuccess", true);
    }

    /**
     * Implemented by the parent fragment; the listener classes and the update methods call these
     * after writing this fragment's state.
     */
    interface ReminderDataCallbacks{
        void onFetchComplete();
        void onSaveTimeError(String reminderId);
        void onSaveTimeComplete(String reminderId);
        void onToggleComplete(boolean enabled);
        void onToggleError();
        void onSaveReminderComplete(String timeZone);
        void onSaveReminderStarted();
        void onFooterError();
        void onFetchError();
    }

    /**
     * Same update and getter methods this fragment offers publicly, plus getListItems keyed by a
     * group id string.
     */
    interface ReminderDataSource{
        void updateReminder(String timeZone);
        void updateReminderTime(String reminderId, int time);
        void updateToggle(boolean checked);
        List<PersonalizedGroup> getReminderGroups();
        TimeZoneChange getSettings();
        int getLoadState();
        boolean isSaving();
        List<CellState.ListItemBase> getListItems(String groupId);
    }
}
