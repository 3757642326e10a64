package com.brivitra.patientengagement.todo.cells;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.CellState;

/**
 * The cell that leads from today's tasks to the overdue or the future ones. Its label is the
 * host's (first for overdue, second for future) when it gives one, else the count of the section.
 */
class LinkViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {

    private final TextView text;
    private final TaskCellViewHolder.ActionListener listener;
    private final int firstLabelRes;
    private final int secondLabelRes;

    LinkViewHolder(View view, TaskCellViewHolder.ActionListener listener, int firstLabelRes, int secondLabelRes) {
        super(view);
        this.text = view.findViewById(R.id.wp_todo_link_text);
        this.listener = listener;
        this.firstLabelRes = firstLabelRes;
        this.secondLabelRes = secondLabelRes;
        view.setOnClickListener(this);
    }

    @Override
    public void bind(Object item, CellState state) {
        if (!(item instanceof LinkItem)) {
            return;
        }
        LinkItem link = (LinkItem) item;
        boolean overdue = link.getMode() == LinkItem.SectionMode.TODAY_TO_OVERDUE;
        int labelRes = overdue ? firstLabelRes : secondLabelRes;
        if (labelRes != 0) {
            text.setText(labelRes);
        } else {
            text.setText(itemView.getResources().getQuantityString(overdue ? R.plurals.wp_todo_overdue_section
                    : R.plurals.wp_todo_future_section, link.getCount(), link.getCount()));
        }
    }

    @Override
    public void onClick(View v) {
        int index = getAdapterPosition();
        if (index != -1) {
            listener.onCellClick(index);
        }
    }
}
