package com.brivitra.patientengagement.todo.cells;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.models.CellState;

/**
 * A cell of the To Do lists: shows one item of the list's CellState.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, CellState state);
}
