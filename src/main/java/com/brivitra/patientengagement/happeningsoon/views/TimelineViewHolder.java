package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;

/**
 * One event of the horizontal timeline: the section title above the first event of a section,
 * then the event's icon, title, time, description and action.
 */
public class TimelineViewHolder extends RecyclerView.ViewHolder {

    private static final float ITEM_WIDTH_DP = 160f;

    private final TextView mSectionTitle;
    private final View mSectionDivider;
    private final View mCard;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final TextView mDescription;
    private final TextView mAction;

    public TimelineViewHolder(View itemView) {
        super(itemView);
        mSectionTitle = itemView.findViewById(R.id.timeline_event_section_title);
        mSectionDivider = itemView.findViewById(R.id.timeline_event_section_divider);
        mCard = itemView.findViewById(R.id.timeline_event_card);
        mIcon = itemView.findViewById(R.id.timeline_event_icon);
        mTitle = itemView.findViewById(R.id.timeline_event_title);
        mSubtitle = itemView.findViewById(R.id.timeline_event_subtitle);
        mDescription = itemView.findViewById(R.id.timeline_event_description);
        mAction = itemView.findViewById(R.id.timeline_event_action);
    }

    /**
     * Width of one event in pixels.
     */
    public static int getItemWidth(Context context) {
        return Math.round(UiUtil.convertDPtoPX(context, ITEM_WIDTH_DP));
    }

    /**
     * @param isFirstInSection shows the section title above this event
     * @param isFirstEventBelowFirstSection shows the divider that separates this section from the one before
     * @param maxItemHeight the tallest event's height, so that all cards line up; 0 before measuring
     */
    public void bind(ItemDisplay item, Boolean pinned, IPETheme theme, boolean isFirstInSection,
                     boolean isFirstEventBelowFirstSection, String sectionTitle, int maxItemHeight) {
        Context context = itemView.getContext();
        mSectionTitle.setVisibility(isFirstInSection ? View.VISIBLE : View.INVISIBLE);
        mSectionTitle.setText(isFirstInSection ? sectionTitle : null);
        mSectionDivider.setVisibility(isFirstEventBelowFirstSection ? View.VISIBLE : View.INVISIBLE);
        if (theme != null) {
            mSectionTitle.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            mAction.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        }
        if (item == null) {
            return;
        }
        Drawable icon = item.getIcon(context);
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        setText(mTitle, item.getTitle(context));
        setText(mSubtitle, item.getSubtitle(context));
        setText(mDescription, item.getDescription(context));
        setText(mAction, item.getActionLabel(context));
        mCard.setMinimumHeight(maxItemHeight);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
