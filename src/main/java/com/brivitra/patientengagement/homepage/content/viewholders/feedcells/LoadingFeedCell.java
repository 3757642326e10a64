/*
 * Placeholder cell with no content to bind: the constructors pass through to BaseViewHolder and
 * findViews finds nothing.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder;

public class LoadingFeedCell extends BaseViewHolder {

    public LoadingFeedCell(Context context) {
        super(context);
    }

    public LoadingFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        //nothing because we have nothing to populate
    }
}
