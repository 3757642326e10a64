package com.brivitra.patientengagement.testresults.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;
import com.brivitra.patientengagement.testresults.models.TestResult2;
import com.brivitra.patientengagement.testresults.viewholders.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.viewholders.PreTextViewHolder;
import com.brivitra.patientengagement.testresults.viewholders.TestResultViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final PatientContext patientContext;
    final EncounterContext encounterContext;
    String navigationSource;
    String navigationOrigin;
    private final static String LOADING_TRACKER = "LOADING_TRACKER";
    private final boolean alwaysClickable;
    //lists used by the view to display the items
    private List<Object> items = new ArrayList<>();
    //WeakReference to the listener to prevent leaking the activity
    private WeakReference<TestResultActionListener> listenerRef;

    /**
     * updateItems runs before the other fields are assigned, so it must not read patientContext,
     * encounterContext, alwaysClickable or navigationOrigin. A null data list throws here, because
     * updateItems calls data.size().
     */
    public TestResultsAdapter(PatientContext patientContext, EncounterContext encounterContext, List<TestResult2> data, String navigationSource, boolean alwaysClickable, String navigationOrigin) {
        updateItems(null, null, data, false, navigationSource);
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.alwaysClickable = alwaysClickable;
        this.navigationOrigin = navigationOrigin;
    }

    /**
     * Sets the listener to callback by this adapter to implement actions when certain events occur
     *
     * @param listener the listener
     */
    public final void setListener(TestResultActionListener listener) {
        // A null listener is ignored, so any previously set listener is kept rather than cleared.
        if (listener != null) {
            //store a weak reference to the listener to prevent leaking activities
            listenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * Gets the current TestResultsActionListener
     *
     * @return TestResultsActionListener
     */
    private TestResultActionListener getListener() {
        //Make sure the listener exists first
        if (listenerRef == null) {
            return null;
        }

        //return the listener
        return listenerRef.get();
    }

    /**
     * The list is rebuilt in the order pretext, results, loading tracker, posttext, and
     * getItemViewType depends on that order. An empty data list leaves no rows at all, so the
     * pretext, posttext and loading row are dropped too.
     */
    public void updateItems(String pretext, String posttext, List<TestResult2> data, boolean showProgressIndicator, String navigationSource) {
        //reset the list
        this.items = new ArrayList<>();
        this.navigationSource = navigationSource;

        //Add the test results associated to the items list
        if (data.size() > 0) {
            //Add the pretext to the list
            if (!StringUtils.isNullOrWhiteSpace(pretext)) {
                items.add(pretext);
            }

            //Add the test results to the list
            items.addAll(data);

            //Add the loading indicator to the list
            if (showProgressIndicator) {
                // The loading row is marked with the LOADING_TRACKER string, so a pretext or
                // posttext whose text equals that string would also be drawn as the loading row.
                items.add(LOADING_TRACKER);
            }

            //Add the posttext to the list
            if (!StringUtils.isNullOrWhiteSpace(posttext)) {
                items.add(posttext);
            }
        }

        //notify the adapter a data change has occured
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        //set the view type based on the item
        Object item = items.get(position);
        // Strings are told apart only by content and position. The tracker string gives type 3, a
        // string at index 0 is the pretext, and any other string is the posttext. If pretext is
        // blank, a posttext never reaches index 0, because data is non-empty whenever strings are
        // present.
        if (item instanceof String) {
            String stringItem = (String) item;

            //Check the item to see if it is a LOADING_TRACKER
            if (stringItem.equals(LOADING_TRACKER)) {
                // The view type numbers 1 to 4 must match the cases in onCreateViewHolder and
                // onBindViewHolder.
                return 3;
            }

            if (position == 0) {
                return 1;
            }

            //otherwise the item is the posttext and should display the PostTextViewHolder
            return 4;

        }

        //Is a TestResult
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            //if nothing is in list return early
            return;
        }

        //If we reach this point call refresh on the listener if not null
        if ((items.size() - 1) == position && getListener() != null) {
            getListener().onRefresh();
        }

        Object itemAt = items.get(position);
        switch (getItemViewType(position)) {
            case 1:
                PreTextViewHolder pthHolder = (PreTextViewHolder) holder;
                String pretext = (String) itemAt;
                pthHolder.bind(pretext, getListener());
                break;
            case 2:
                TestResultViewHolder rvHolder = (TestResultViewHolder) holder;
                TestResult2 result = (TestResult2) itemAt;
                bindItem(rvHolder, position, result);
                break;
            case 3:
                //Do nothing the loading indicator is static
                break;
            case 4:
                PostTextViewHolder ptvHolder = (PostTextViewHolder) holder;
                String posttext = (String) itemAt;
                ptvHolder.setPostText(posttext);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
    }

    /**
     * Configures the view for this ViewHolder instance based on a particular test result
     *
     * @param rvHolder the viewholder to configure
     * @param result   the test result to configure the view by
     */
    private void bindItem(TestResultViewHolder rvHolder, int position, TestResult2 result) {
        rvHolder.bind(result, this.patientContext, position, getListener());
        // A recycled row may carry a listener from an earlier result, so both branches reset the
        // listener and the clickable state.
        if (isClickable(result)) {
            rvHolder.itemView.setOnClickListener(new ResultDetailClickListener(this, result));
            rvHolder.itemView.setClickable(true);
        } else {
            rvHolder.itemView.setOnClickListener(null);
            rvHolder.itemView.setClickable(false);
        }
    }

    /**
     * Returns true if a test result is clickable. This can happen if the
     * always clickable flag was passed in or the result is external.
     *
     * @param result Test result to check clickability
     * @return If the test result is clickable
     */
    private boolean isClickable(TestResult2 result) {
        if (alwaysClickable) {
            return true;
        }

        // Results are clickable only if alwaysClickable is set or the organization is non-null and
        // external.
        return result.getOrganization() != null && result.getOrganization().isExternal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        //inflate the appropriate view based on the viewType of the item
        switch (viewType) {
            case 1:
                View pretext = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_pretext_view, parent, false);
                holder = new PreTextViewHolder(pretext);
                break;
            case 2:
                View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_list_item, parent, false);
                holder = new TestResultViewHolder(cellView);
                break;
            case 3:
                View loadingIndicator = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
                holder = new LoadingViewHolder(this, loadingIndicator);
                break;
            case 4:
                View posttext = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_posttext_view, parent, false);
                holder = new PostTextViewHolder(posttext);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }

        return holder;
    }
}
