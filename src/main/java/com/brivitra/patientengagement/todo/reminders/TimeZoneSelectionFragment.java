package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment for viewing and selecting a time zone for sending notifications.
 */
public class TimeZoneSelectionFragment extends Fragment {
    /**
     * The adapter exists before any view does, so setAdapterItems can run before onViewCreated
     * attaches it to the list.
     */
    private TimeZoneAdapter adapter = new TimeZoneAdapter(this);
    private TimeZoneInfo selectedTimeZone;
    private TimeZoneInfo defaultTimeZone;
    private String searchText = "";
    private boolean hasDefaultTimeZone = false;
    private EditText searchBox;
    private TextView emptyView;
    private View loadingView;
    private RecyclerView listView;
    private View listContainer;
    private View rootView;
    /**
     * Full filtered list of time zones. Search results are always drawn from this list or narrowed
     * from the current adapter items.
     */
    ArrayList<TimeZoneInfo> timeZones = new ArrayList<>();
    boolean dataLoaded = false;
    /**
     * Argument key for the selected time zone id. getSelectedTimeZone falls back to it when no
     * TimeZoneInfo object was set directly.
     */
    private static String selectedTimeZoneKey = "ToDo.reminders.TimeZoneSelectionHostFragment.selectedTimeZoneTitle";

    /**
     * Creates an instance of this fragment with the selected time zone to display.
     * @param context The patient context.
     * @param target The target fragment (not used).
     * @param selectedTimeZone The time zone to select.
     * @return Returns an instance of this fragment with the time zone selected.
     */
    public static TimeZoneSelectionFragment newInstance(PatientContext context, Fragment target, TimeZoneInfo selectedTimeZone) {
        // The zone id goes into the arguments so getSelectedTimeZone can rebuild a TimeZoneInfo
        // from it if the field is not set.
        TimeZoneSelectionFragment fragment = createWithZoneId(context, selectedTimeZone.getZoneId());
        fragment.setSelectedTimeZone(selectedTimeZone);
        return fragment;
    }

    /**
     * Creates the instance of this fragment with a time zone id.
     * @param context The patient context.
     * @param timeZoneId The time zone id.
     * @return Returns the instance of this fragment.
     */
    private static TimeZoneSelectionFragment createWithZoneId(PatientContext context, String timeZoneId){
        TimeZoneSelectionFragment fragment = new TimeZoneSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", context);
        args.putString(selectedTimeZoneKey, timeZoneId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The adapter keeps this list reference itself, so later changes to the same list show up on
     * the next refresh.
     */
    void setAdapterItems(ArrayList<TimeZoneInfo> items) {
        this.adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets whether this fragment's root view is important for accessibility.
     * @param important Determines if it is accessible or not.
     */
    private void setAccessibilityImportant(boolean important) {
        if (important) {
            if (rootView != null) {
                // AUTO undoes the NO_HIDE_DESCENDANTS set in onStop, so the picker becomes
                // reachable again when it is shown.
                rootView.setImportantForAccessibility(ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                rootView.requestFocus();
            }
        } else {
            if (rootView != null) {
                // This hides the whole subtree from accessibility services while the fragment is
                // stopped.
                rootView.setImportantForAccessibility(ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Sets the currently selected time zone (e.g. the time zone that is currently being used).
     * @param timeZone The selected time zone.
     */
    private void setSelectedTimeZone(TimeZoneInfo timeZone){
        this.selectedTimeZone = timeZone;
    }

    /**
     * Filters the time zones that will be displayed in the selection list. List will only include
     * time zones that are available on Android devices.
     * @param allTimeZones The list of all time zones.
     */
    void filterTimeZones(ArrayList<TimeZoneInfo> allTimeZones) {
        // A zone can be marked as device default in three ways: an equal zone, then a matching
        // standard name, then a matching raw offset. The first match at each step wins.
        TimeZoneInfo androidDefaultTimeZone = ToDoUtils.getDeviceTimeZone();
        List<String> androidTimeZones = Arrays.asList(TimeZone.getAvailableIDs());
        //keep only the time zones available on the device
        for(TimeZoneInfo timeZone: allTimeZones){
            // Only ids that the device's TimeZone knows are kept. Items are appended, so calling
            // this twice adds the zones twice.
            if(androidTimeZones.contains(timeZone.getZoneId())) {
                timeZones.add(timeZone);
                if(timeZone.equals(androidDefaultTimeZone)){
                    timeZone.setDeviceDefault(true);
                    defaultTimeZone = timeZone;
                    hasDefaultTimeZone = true;
                }

                if(timeZone.equals(getSelectedTimeZone())){
                    timeZone.setSelected(true);
                }
            }
        }

        //loop again in case we didn't get on the first pass through
        if(!hasDefaultTimeZone){
            for(TimeZoneInfo timeZone: timeZones){
                // This fallback compares only standard names, so two zones that share a name will
                // pick the first one in server order.
                if(timeZone.getStandardName().equals(androidDefaultTimeZone.getStandardName())){
                    timeZone.setDeviceDefault(true);
                    hasDefaultTimeZone = true;
                    defaultTimeZone = timeZone;
                    break;
                }
            }
        }

        if(!hasDefaultTimeZone) {
            //loop again looking for a time zone in the list that has the same offset as the android default time zone
            //if two time zones have the same offset, it doesn't matter which one is selected
            for (TimeZoneInfo timeZone : timeZones) {
                // This offset match ignores daylight saving, so any zone with the same raw offset
                // can be picked as the default.
                if(timeZone.getRawOffset() == androidDefaultTimeZone.getRawOffset()){
                    //important: set this as the default time zone.
                    timeZone.setDeviceDefault(true);
                    hasDefaultTimeZone = true;
                    defaultTimeZone = timeZone;
                    break;
                }
            }
        }

        // Sorting happens after the default is chosen, so which zone wins a name or offset tie
        // depends on server order, not on the sorted order.
        Collections.sort(timeZones);
    }

    /**
     * Gets the items currently displayed in the adapter.
     * @return Returns the items in the adapter.
     */
    private ArrayList<TimeZoneInfo> getAdapterItems(){
        return adapter.getItems();
    }

    /**
     * Calls service to obtain the list of the available time zones that can be supported.
     */
    private void fetchTimeZones() {
        // The loading view is shown even when there is no patient, and then no request is made and
        // the loading view stays.
        showLoading();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoComponentApi.getInstance().getTimeZoneList(getPatientContext())
                    .setCompleteListener(new TimeZoneLoadCompleteListener(this))
                    .setErrorListener(new TimeZoneLoadErrorListener(this))
                    .run();
        }
    }

    /**
     * Refreshes the view and displays data if previously loaded, otherwise fetches the data to
     * display.
     */
    private void refreshView() {
        // This avoids fetching again when the view is recreated after the data has already been
        // loaded.
        if (dataLoaded) {
            showResults();
        } else {
            fetchTimeZones();
        }
    }

    /**
     * Displays the content once the service call has loaded it.
     */
    final void showResults() {
        // This returns early when the fragment is recreated before the fetch finishes, so the
        // loading view stays until the listener runs.
        if(!dataLoaded){
            return;
        }
        loadingView.setVisibility(View.GONE);

        //no results
        if (getAdapterItems().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            emptyView.setText(R.string.wp_todo_timezonelist_empty);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view. Called when content is loading.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Gets the time zone in the list that matches the device's default time zone.
     * @return Returns the default time zone.
     */
    public TimeZoneInfo getDefaultTimeZone(){
        // If no listed zone matched the device, the device zone itself is returned. It may not be
        // in the list.
        return defaultTimeZone != null ? defaultTimeZone : ToDoUtils.getDeviceTimeZone();
    }

    /**
     * Called when a time zone is selected. The time zone will be set via a callback.
     * @param timeZone The selected time zone.
     */
    public void selectTimeZone(TimeZoneInfo timeZone){
        // Selection only takes effect when the target is a ReminderSettingsFragment. Otherwise the
        // tap does nothing.
        Fragment target = getTargetFragment();
        if(target instanceof ReminderSettingsFragment){
            ReminderSettingsFragment host = (ReminderSettingsFragment)target;
            //hide keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            host.onTimeZonePickerDismissing();

            // The back stack is popped before the host is told, so the picker is gone before the
            // data change happens.
            getFragmentManager().popBackStack();

            // Choosing the zone that is already selected only closes the picker and does not
            // report a change.
            if(!timeZone.equals(getSelectedTimeZone())){
                //this will trigger a data change
                host.onTimeZoneSelected(timeZone);
            }
        }
    }

    /**
     * Performs a search based on the string provided.
     * @param text The search string.
     */
    public void onSearchTextChanged(String text){

        //narrow the current results when adding characters, otherwise start again from the full list
        ArrayList<TimeZoneInfo> textToCheck = text.length() > searchText.length() && text.startsWith(searchText) ? adapter.getItems() : timeZones;
        // Example: typing "pa" after "p" narrows the adapter items. Deleting back to "p" searches
        // the full list again.
        searchText = text;
        ArrayList<TimeZoneInfo> searchResults = new ArrayList<>();
        for (TimeZoneInfo timeZone : textToCheck) {
            String standardName = timeZone.getStandardName().toLowerCase();
            String city = timeZone.getCityName().toLowerCase();
            String region = timeZone.getRegionName().toLowerCase();

            // The device default and selected rows always pass the filter, so they stay at the top
            // whatever the text is.
            if (standardName.contains(text.toLowerCase()) || city.contains(text.toLowerCase()) || region.contains(text.toLowerCase()) || timeZone.isDeviceDefault() || timeZone.isSelected()) {
                searchResults.add(timeZone);
            }
        }
        setAdapterItems(searchResults);
    }

    /**
     * Gets the patient context.
     * @return The patient context.
     */
    public PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * Gets the currently selected time zone (e.g. the time zone currently used).
     * @return The time zone selected.
     */
    public TimeZoneInfo getSelectedTimeZone() {
        // An object passed to newInstance takes priority over the id in the arguments. "GMT" is
        // used when neither is present.
        if(this.selectedTimeZone != null) {
            return this.selectedTimeZone;
        }

        String timeZoneId = "GMT";
        if (getArguments() != null && getArguments().containsKey(selectedTimeZoneKey)) {
            timeZoneId = getArguments().getString(selectedTimeZoneKey);
        }
        TimeZoneInfo zone = new TimeZoneInfo(timeZoneId);

        return zone;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wp_cpn_time_zone_selection_fragment, container, false);
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization =  ContextProvider.get().getContext().getOrganization();
            rootView.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
        setAccessibilityImportant(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Fragment target = getTargetFragment();
        if (target instanceof ReminderSettingsFragment) {
            ((ReminderSettingsFragment) target).onTimeZonePickerHidden();
        }

        // Hidden from accessibility while stopped. onResume restores it through
        // setAccessibilityImportant(true).
        setAccessibilityImportant(false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.wp_time_zone_list_loading);
        emptyView = (TextView) view.findViewById(R.id.wp_time_zone_emptyView);
        searchBox = (EditText)view.findViewById(R.id.wp_time_zone_searchbox);
        searchBox.addTextChangedListener(new TimeZoneSearchWatcher(this));
        listContainer = view.findViewById(R.id.wp_time_zone_list_container);

        //listview
        listView = (RecyclerView) view.findViewById(R.id.wp_time_zone_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);

        // This must run after the views are found, because showLoading and showResults use them
        // without null checks.
        refreshView();
        setAccessibilityImportant(true);
    }


}
