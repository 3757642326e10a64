/*
 * Built in IncompleteTitleViewHolder.bind with the title bound at that moment; onClick hands that
 * title to the adapter's OnTitleClickListener. Each bind with a non-null listener installs a fresh
 * instance, so a reused row reports its current title.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.View;

import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * Listener to handle clicking on an item of the Education Titles List.
 */
class TitleClickListener implements View.OnClickListener {
    final IncompleteTitleViewHolder holder;
    final EducationTitlesAdapter.OnTitleClickListener listener;
    final EducationTitle title;

    TitleClickListener(IncompleteTitleViewHolder holder, EducationTitlesAdapter.OnTitleClickListener listener, EducationTitle title) {
        this.holder = holder;
        this.listener = listener;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        listener.onTitleClicked(title);
    }
}
