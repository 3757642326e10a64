package com.brivitra.patientengagement.homepage.content.viewholders.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder;

/**
 * A feed cell whose item holds a group of pages, one for each of its child items.
 */
public abstract class ViewPagerFeedCell extends BaseViewHolder {

    /**
     * One page of the group.
     */
    public interface PagerItem {
    }

    public ViewPagerFeedCell(Context context) {
        super(context);
    }

    public ViewPagerFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
