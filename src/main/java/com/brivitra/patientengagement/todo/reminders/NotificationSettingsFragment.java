package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.enums.LoadStatus;
import com.brivitra.patientengagement.todo.models.NotificationSettings;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Headless fragment for providing notification settings for ToDo tasks.
 */
public class NotificationSettingsFragment extends Fragment {

    /*
     * Defines the callbacks for any views interested in the results of
     * setting task notification settings.
     **/
    interface NotificationSettingsCallbacks {

        void onSettingsLoaded();
        void onSettingsLoadFailed();
        void onSettingsSaved();
        void onSettingsSaveFailed();

    }

    /**
     * PatientContext for the ToDo logic.
     */
    final PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * Returns the instance of this fragment.
     *
     * @param c The {@link PatientContext} for the patient.
     * @return Returns the instance of this fragment.
     */
    public static NotificationSettingsFragment newInstance(PatientContext c) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", c);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The time of day and the enabled flags are not counted, only the six option flags.
     */
    private boolean hasAnyNotification(NotificationSettings settings){
        return settings.isExtraOptionOneSet() || settings.isExtraOptionFourSet() || settings.isExtraOptionFiveSet() || settings.isExtraOptionSixSet() || settings.isExtraOptionThreeSet() || settings.isExtraOptionTwoSet();
    }

    private void submitSettings(final NotificationSettings settings) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            boolean anyNotification = hasAnyNotification(settings);
            boolean request = settings.isExtraOptionOneSet();
            String startTimeInSeconds = settings.getTimeOfDay();

            // The primary flag and the time are passed separately and also as part of the full
            // settings object.
            ToDoComponentApi.getInstance().saveNotificationSettings(getPatientContext(), anyNotification, request, startTimeInSeconds, settings)
                    .setCompleteListener(new NotificationSettingsSaveCompleteListener(this, settings))
                    .setErrorListener(new NotificationSettingsSaveErrorListener(this))
                    .run();
        }
    }

    // <editor-fold desc="Data Members">
    NotificationSettings settings;
    LoadStatus loadStatus;
    NotificationSettingsCallbacks callbacks;
    // </editor-fold>

    private void loadSettings() {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            this.loadStatus = LoadStatus.IN_PROGRESS;
            ToDoComponentApi.getInstance().getNotificationSettings(getPatientContext())
                    .setCompleteListener(new NotificationSettingsLoadCompleteListener(this))
                    .setErrorListener(new NotificationSettingsLoadErrorListener(this))
                    .run();
        }
    }


    /**
     * Formats the time of day of the given date, in GMT, as a number of seconds.
     * @return The formatted time.
     */
    protected String formatTime(Date date){
        // An empty string means no time. parseTime turns it back into null.
        if(date == null){
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Example: 14:30 GMT gives 14*3600 + 30*60 = 52200. Seconds are dropped.
        int seconds = (((cal.get(Calendar.HOUR_OF_DAY)*60)*60)+(cal.get(Calendar.MINUTE)*60));

        return Long.toString(seconds);
    }

    /**
     * Converts a number of seconds into a date.
     * @param time The string of seconds.
     * @return The time in seconds converted to a date.
     */
    protected Date parseTime(String time){
        if(time == null || time.isEmpty()){
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // SECOND accepts values above 59 and rolls them into minutes and hours. The zone is set
        // after these fields are set.
        cal.set(Calendar.SECOND, Integer.parseInt(time));
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        return cal.getTime();
    }

    /**
     * Saves the task notification settings. This will first ensure that the user has
     * permission to save the settings before attempting to save them.
     *
     * @param primary If the primary notification is enabled.
     * @param timeOfDay The time of day for the reminder.
     */
    public void saveSettings(boolean primary, Date timeOfDay, boolean fourth, boolean fifth, boolean sixth, boolean third, boolean second) {
        if (ToDoUtils.canEditNotificationSettings(getPatientContext())) {
            NotificationSettings settings = new NotificationSettings();
            settings.setExtraOptionOne(primary);
            settings.setTimeOfDay(formatTime(timeOfDay));
            settings.setExtraOptionFour(fourth);
            settings.setExtraOptionFive(fifth);
            settings.setExtraOptionSix(sixth);
            settings.setExtraOptionThree(third);
            settings.setExtraOptionTwo(second);
            submitSettings(settings);
        } else {
            // callbacks is not null-checked here, unlike in the listeners.
            callbacks.onSettingsSaveFailed();
        }
    }

    public boolean isPrimaryOptionSet() {
        return settings.isExtraOptionOneSet();
    }

    public boolean isSecondaryOptionSet() {
        return settings.isExtraOptionTwoSet();
    }

    public boolean isTertiaryOptionSet() {
        return settings.isExtraOptionThreeSet();
    }

    public boolean isQuaternaryOptionSet() {
        return settings.isExtraOptionFourSet();
    }

    public boolean isQuinaryOptionSet() {
        return settings.isExtraOptionFiveSet();
    }

    public boolean isSenaryOptionSet() {
        return settings.isExtraOptionSixSet();
    }

    /**
     * Checks if changes can be saved.
     * @return True if every option that is set is also enabled, otherwise false.
     */
    public boolean canSave(){
        //Any switch that is NOT enabled cannot save notification settings if there is a currently set option to true.
        if(isPrimaryOptionSet() && !isPrimaryEnabled()){
            return false;
        }
        if(isQuaternaryOptionSet() && !isQuaternaryEnabled()){
            return false;
        }
        if(isSecondaryOptionSet() && !isSecondaryEnabled()){
            return false;
        }
        if(isQuinaryOptionSet() && !isQuinaryEnabled()){
            return false;
        }
        if(isSenaryOptionSet() && !isSenaryEnabled()){
            return false;
        }
        if(isTertiaryOptionSet() && !isTertiaryEnabled()){
            return false;
        }

        return true;
    }

    /**
     * @return Return true if any of the options are enabled for this user.
     */
    public boolean hasAnyOptionEnabled() {
        return isPrimaryEnabled() || isQuaternaryEnabled() || isSecondaryEnabled() || isQuinaryEnabled() || isSenaryEnabled() || isTertiaryEnabled();
    }

    /**
     * Returns whether the primary notification settings is enabled.
     * @return If the primary notification settings is enabled, true, otherwise false.
     */
    public boolean isPrimaryEnabled(){
        // This needs settings to be set, which onCreate does with a placeholder before the load
        // finishes.
        return settings.isPrimaryEnabled();
    }

    /**
     * Returns whether the secondary notification settings is enabled.
     * @return If the secondary notification settings is enabled, true, otherwise false.
     */
    public boolean isSecondaryEnabled(){
        return settings.isSecondaryEnabled();
    }

    /**
     * Returns whether the tertiary notification settings is enabled.
     * @return If the tertiary notification settings is enabled, true, otherwise false.
     */
    public boolean isTertiaryEnabled(){
        return settings.isTertiaryEnabled();
    }

    /**
     * Returns whether the quaternary notification settings is enabled.
     * @return If the quaternary notification settings is enabled, true, otherwise false.
     */
    public boolean isQuaternaryEnabled(){
        return settings.isQuaternaryEnabled();
    }

    /**
     * Returns whether the quinary notification settings is enabled.
     * @return If the quinary notification settings is enabled, true, otherwise false.
     */
    public boolean isQuinaryEnabled(){
        return settings.isQuinaryEnabled();
    }

    /**
     * Returns whether the senary notification settings is enabled.
     * @return If the senary notification settings is enabled, true, otherwise false.
     */
    public boolean isSenaryEnabled(){
        return settings.isSenaryEnabled();
    }

    /**
     * Gets the initial time for when the tasks are shown.
     * @return Returns the time of day the tasks will be shown.
     */
    public Date getTimeOfDay(){
        if(settings.getTimeOfDay() == null || settings.getTimeOfDay().isEmpty()){
            //return default 12pm
            return new Date(43200000);
        }
        return parseTime(settings.getTimeOfDay());
    }

    /**
     * Returns the load status for the settings.
     *
     * @return A load status.
     */
    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    // <editor-fold desc="Settings Information">

    /**
     * Checks if any of the notification options is set.
     *
     * @return If an option is set, true. Otherwise false.
     */
    public boolean hasChanges() {
        return isPrimaryOptionSet() || hasAnyOptionSet();
    }

    public boolean hasAnyOptionSet(){
        return isQuaternaryOptionSet() || isSecondaryOptionSet() || isQuinaryOptionSet() || isSenaryOptionSet() || isTertiaryOptionSet();
    }

    public boolean isAnyNotificationEnabled(){
        return hasAnyNotification(settings);
    }

    public boolean isExtraOptionOneSet(){
        return settings.isExtraOptionOneSet();
    }

    public boolean isExtraOptionTwoSet(){
        return settings.isExtraOptionTwoSet();
    }

    public boolean isExtraOptionThreeSet(){
        return settings.isExtraOptionThreeSet();
    }

    public boolean isExtraOptionFourSet(){
        return settings.isExtraOptionFourSet();
    }

    public boolean isExtraOptionFiveSet(){
        return settings.isExtraOptionFiveSet();
    }

    public boolean isExtraOptionSixSet(){
        return settings.isExtraOptionSixSet();
    }

    // </editor-fold>

    // <editor-fold desc="Fragment Lifecycle">

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment target = getParentFragment();
        if (!(target instanceof NotificationSettingsCallbacks)) {
            // The parent fragment must implement the callbacks. If there is no parent,
            // target.toString() throws a NullPointerException instead.
            throw new IllegalArgumentException(target.toString() + " must implement " + NotificationSettingsCallbacks.class.getName());
        }

        callbacks = (NotificationSettingsCallbacks) target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so the loaded settings and any request in flight survive
        // activity recreation. Only callbacks are re-bound.
        setRetainInstance(true);
        // A placeholder keeps the getters from failing with null before the load completes.
        this.settings = new NotificationSettings();
        this.loadStatus = LoadStatus.NOT_STARTED;
        loadSettings();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This drops the reference to the old parent so late responses do not call back into a
        // destroyed fragment.
        callbacks = null;
    }

    // </editor-fold>

}
