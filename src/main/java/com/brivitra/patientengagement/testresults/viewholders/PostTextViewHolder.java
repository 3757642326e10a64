/*
 * Holds the row that shows the post-text string, which the adapter places after the results and
 * any loading row. Binding only sets that string on the text view found once in the constructor.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;

public class PostTextViewHolder extends RecyclerView.ViewHolder {
    private final TextView postTextView;

    /**
     * PostTextViewHolder constructor
     *
     * @param postTextView the view to bind the holder to
     */
    public PostTextViewHolder(View postTextView) {
        super(postTextView);
        this.postTextView = postTextView.findViewById(R.id.wp_testresults_posttext);
    }

    public void setPostText(String postText) {
        postTextView.setText(postText);
    }

}
