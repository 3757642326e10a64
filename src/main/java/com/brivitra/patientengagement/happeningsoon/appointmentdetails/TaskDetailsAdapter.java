package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.handlers.ClickHandler;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.TaskDetails;
import com.brivitra.patientengagement.happeningsoon.ui.TaskViewHolder;
import com.brivitra.patientengagement.happeningsoon.viewholder.HeaderViewHolder;

/**
 * The event's header, then the task's status row once the details have arrived.
 */
class TaskDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final EncounterContext encounterContext;
    private final Event event;
    private final ClickHandler clickHandler;
    private TaskDetails taskDetails;

    TaskDetailsAdapter(EncounterContext encounterContext, Context context, Event event, ClickHandler clickHandler) {
        this.encounterContext = encounterContext;
        this.event = event;
        this.clickHandler = clickHandler;
    }

    void setTaskDetails(TaskDetails taskDetails) {
        this.taskDetails = taskDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return taskDetails != null ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.event_details_header_view_holder, parent, false));
        }
        return new TaskViewHolder(inflater.inflate(R.layout.event_details_task_status, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((HeaderViewHolder) holder).bind(event);
        } else {
            ((TaskViewHolder) holder).bind(taskDetails, encounterContext, clickHandler::onProviderSelected);
        }
    }
}
