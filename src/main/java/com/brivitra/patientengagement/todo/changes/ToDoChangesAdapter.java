package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.responses.ToDoChangesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the changes to the To Do list, newest first as the server sends them; changes not
 * yet viewed are shown in bold.
 */
public class ToDoChangesAdapter extends RecyclerView.Adapter<ToDoChangesAdapter.ChangeViewHolder> {

    public interface ToDoChangeSelectListener {
        void onChangeSelected(ToDoChange toDoChange);
    }

    static class ChangeViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ChangeViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final List<ToDoChange> changes = new ArrayList<>();
    private ToDoChangeSelectListener listener;
    private Context context;

    public ToDoChangesAdapter(Context context, PatientContext patientContext) {
        this.context = context;
    }

    public void setChangeSelectListener(ToDoChangeSelectListener listener) {
        this.listener = listener;
    }

    public void setChanges(Context context, ToDoChangesResponse response) {
        this.context = context;
        changes.clear();
        if (response.getToDoChanges() != null) {
            changes.addAll(response.getToDoChanges());
        }
        notifyDataSetChanged();
    }

    @Override
    public ChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChangeViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ChangeViewHolder holder, int position) {
        ToDoChange change = changes.get(position);
        holder.text.setText(context.getString(R.string.wp_todo_change_row, DateUtil.getDateString(change.getChangeDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        holder.text.setTypeface(null, change.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
        holder.text.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChangeSelected(change);
            }
        });
    }

    @Override
    public int getItemCount() {
        return changes.size();
    }
}
