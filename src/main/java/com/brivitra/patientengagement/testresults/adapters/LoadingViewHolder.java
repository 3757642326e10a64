package com.brivitra.patientengagement.testresults.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder to display the Loading Indicator
 */
class LoadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter reference is only stored here. The loading row itself shows a static indicator
     * and binds nothing.
     */
    final TestResultsAdapter adapter; //package level access

    LoadingViewHolder(TestResultsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
