/*
 * Runs after each global layout of the pre-text view to decide whether show-more applies. If the
 * text view is truncated, the button is shown and both it and the text forward taps through
 * PostTextClickListener. Otherwise the button is hidden and both click listeners are cleared.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;
import android.view.ViewTreeObserver;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;

class TruncationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PreTextViewHolder holder;
    final TestResultActionListener listener;
    final String text;

    TruncationLayoutListener(PreTextViewHolder holder, TestResultActionListener listener, String text) {
        this.holder = holder;
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void onGlobalLayout() {
        //Can only check whether the pre-text text view was truncated once it has been laid out
        if (UiUtil.isTextViewTruncated(holder.preTextView)) {
            holder.showMoreButton.setVisibility(View.VISIBLE);

            //Create listener to act on events
            PostTextClickListener postTextClickListener = new PostTextClickListener(this);

            //Add the listener
            holder.preTextView.setOnClickListener(postTextClickListener);
            holder.showMoreButton.setOnClickListener(postTextClickListener);
        } else {
            holder.showMoreButton.setVisibility(View.GONE);
            holder.preTextView.setOnClickListener(null);
            holder.showMoreButton.setOnClickListener(null);
        }
    }
}
