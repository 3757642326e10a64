package com.brivitra.patientengagement.happeningsoon.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;

/**
 * First row of an event's details: the event's icon beside its title and time.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mSubtitleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        mIconView = itemView.findViewById(R.id.event_details_header_icon);
        mTitleView = itemView.findViewById(R.id.event_details_header_title);
        mSubtitleView = itemView.findViewById(R.id.event_details_header_subtitle);
    }

    /**
     * Shows the event; a null event leaves the header empty.
     */
    public void bind(Event event) {
        if (event == null) {
            return;
        }
        mIconView.setImageDrawable(event.getIcon(itemView.getContext()));
        mTitleView.setText(event.getTitle(itemView.getContext()));
        String subtitle = event.getSubtitle(itemView.getContext());
        mSubtitleView.setText(subtitle);
        mSubtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
