package com.brivitra.patientengagement.happeningsoon.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;

/**
 * Header of a user event's details: the event's icon beside its title and time.
 */
public class UserEventHeaderViewHolder extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mSubtitleView;

    public UserEventHeaderViewHolder(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mIconView = new ImageView(context);
        int iconSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding / 2, 0, 0, 0);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(17);
        mSubtitleView = new TextView(context);
        texts.addView(mTitleView);
        texts.addView(mSubtitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows the event; a null event leaves the header empty.
     */
    public void bind(Event event) {
        if (event == null) {
            return;
        }
        Context context = getContext();
        mIconView.setImageDrawable(event.getIcon(context));
        mTitleView.setText(event.getTitle(context));
        String subtitle = event.getSubtitle(context);
        mSubtitleView.setText(subtitle);
        mSubtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
