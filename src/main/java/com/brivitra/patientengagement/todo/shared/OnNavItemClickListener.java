package com.brivitra.patientengagement.todo.shared;

/**
 * Told the id of the bottom navigation item that was clicked.
 */
public interface OnNavItemClickListener {
    void onNavItemClicked(int id);
}
