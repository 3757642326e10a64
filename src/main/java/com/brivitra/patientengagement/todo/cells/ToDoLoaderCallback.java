package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.todo.models.CellState;

/**
 * Hands the list that the loader built to the fragment.
 */
class ToDoLoaderCallback implements ToDoFragment.ToDoLoader.LoadCallback {
    final ToDoFragment fragment;

    ToDoLoaderCallback(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(CellState cellState) {
        fragment.setToDoList(cellState);
        fragment.notifyListUpdated();
    }

    @Override
    public void onEmpty() {
        fragment.notifyListUpdated();
    }
}
