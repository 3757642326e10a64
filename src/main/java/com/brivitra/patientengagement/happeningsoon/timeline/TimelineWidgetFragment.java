/*
 * Shows a timeline of schedule items, drives a load through its SectionSource, and switches
 * between loading, list and error views. onCreateView reads the source from the arguments and
 * builds the adapter. onViewCreated finds the views, shows the loading state and starts the load.
 * The source later runs either onTimelineLoaded, which measures items, refreshes the list and
 * scrolls past the pinned sections, or handleLoadFailure, which shows a server error unless the
 * host handles it.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.items.SectionSource;
import com.brivitra.patientengagement.happeningsoon.schedule.Section;

import java.util.ArrayList;

public class TimelineWidgetFragment extends Fragment {
    /**
     * The parent passed to onCreateView, kept for use as the parent during the adapter's offscreen
     * measurement.
     */
    private ViewGroup container;
    private View loadingView;
    private TextView errorLabel;
    private RecyclerView recyclerView;
    private TimelineAdapter adapter;
    private SectionSource delegate;

    /**
     * A parent fragment that is a host takes priority over the context. It returns null when
     * neither is a host, so callers must check.
     */
    private IComponentHost getComponentHost() {
        IComponentHost componentHost = null;

        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            componentHost = (IComponentHost) getContext();
        }

        return componentHost;
    }

    /**
     * The argument keys must match the ones read in onCreateView.
     */
    public static TimelineWidgetFragment newInstance(EncounterContext context, SectionSource d) {
        TimelineWidgetFragment frag = new TimelineWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(".happeningSoon.TimelineWidgetFragment#EncounterContext", context);
        args.putParcelable(".happeningSoon.TimelineWidgetFragment#Delegate", d);
        frag.setArguments(args);
        return frag;
    }

    private void showError(String error) {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(error);
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    private void loadTimeline() {
        // The two tasks route the source's outcome back to onTimelineLoaded or handleLoadFailure
        // on this fragment.
        delegate.runWithConfirmation(new ShowTimelineTask(this), new ShowErrorTask(this), getContext());
    }

    /**
     * The generic error appears only when a host exists and reports that it did not handle the
     * failure; with no host, only the loading view is hidden. getContext is checked because it
     * returns null once the fragment is detached.
     */
    final void handleLoadFailure() {
        hideLoadingView();

        if (getComponentHost() != null && !getComponentHost().handleWebServiceTaskFailed(null)) {
            if (getContext() != null) {
                showError(getContext().getString(R.string.wp_generic_servererror));
            }
        }
    }

    /**
     * The list is made visible even when the schedule is empty, and the empty-schedule message is
     * shown in that case. Measuring must come before the refresh so that bound items receive the
     * final maximum height.
     */
    final void onTimelineLoaded() {
        hideLoadingView();
        showRecyclerView();
        if (delegate.getSections() != null && delegate.getSections().size() > 0) {
            hideErrorLabel();
            adapter.measureItems(container);
            refreshAdapter();
            scrollToCurrentSection();
        } else if (getContext() != null) {
            showError(getString(R.string.wp_happening_soon_empty_schedule));
        }
    }

    private void refreshAdapter() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Counts the items in the leading run of pinned sections and scrolls to the first item after
     * them, 60 dp from the start edge. For example, pinned sections of 2 and 3 items followed by
     * an unpinned one give position 5. The loop stops at the first null or unpinned section, so
     * later pinned sections are not counted.
     */
    private void scrollToCurrentSection() {
        if (delegate != null) {
            if (delegate.getSections() != null) {
                ArrayList<Section> sections = delegate.getSections();
                if (sections.size() > 0) {
                    int pastItemCount = 0;
                    for (int i = 0; i < sections.size(); i++) {
                        Section section = sections.get(i);
                        if (section == null || !section.getPinned()) {
                            break;
                        }

                        pastItemCount += sections.get(i).getItems().size();
                    }
                    LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    if (getContext() != null && getContext().getResources() != null) {
                        int offset = (int)UiUtil.convertDPtoPX(getContext(), 60);
                        manager.scrollToPositionWithOffset(pastItemCount, offset);
                    }
                }
            }
        }
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.timeline_widget_fragment, container, false);
        this.container = container;

        Bundle args = getArguments();
        if (args == null) {
            // Without arguments there is no source to load from, so view creation fails
            // immediately.
            throw new IllegalStateException("No delegate for the Timeline Widget");
        }

        delegate = args.getParcelable(".happeningSoon.TimelineWidgetFragment#Delegate");
        // The host is resolved only once, here, so the adapter does not see a later change of
        // parent fragment or context.
        adapter = new TimelineAdapter(delegate, getComponentHost(), getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.timeline_loading);
        errorLabel = view.findViewById(R.id.timeline_error_label);
        recyclerView = view.findViewById(R.id.timeline_recycler_view);
        // The adapter is set before loading starts so that refreshAdapter finds it on the
        // RecyclerView.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The fragment starts in the loading state, and loadTimeline is called last so the
        // callbacks find every view already assigned.
        showLoadingView();
        hideRecyclerView();
        loadTimeline();
    }
}
