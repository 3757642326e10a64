package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.HeaderDimensions;

/**
 * The person's picture in the header: full size while the header is expanded, shrinking to fit
 * the collapsed bar as the header collapses.
 */
public class CollapsiblePersonImageView extends PersonImageView {

    public CollapsiblePersonImageView(Context context) {
        super(context);
    }

    public CollapsiblePersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsiblePersonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPerson(IPEPerson person) {
        setPerson(person, HeaderDimensions.getPatientImageSize(getContext()));
    }

    /**
     * 0 is expanded, 1 collapsed: the size goes linearly from the patient image size to the one
     * that fits the collapsed bar with its top margin above and below.
     */
    public void setCollapseProgress(float collapseProgress) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        Context context = getContext();
        int expandedSize = HeaderDimensions.getPatientImageSize(context);
        int itemMargin = HeaderDimensions.getHeaderItemTopMargin(context) - HeaderDimensions.getHeaderTopInset(context);
        int collapsedSize = HeaderDimensions.getCollapsedBackgroundHeight(context) - HeaderDimensions.getHeaderTopInset(context) - 2 * itemMargin;
        int size = expandedSize - (int) ((expandedSize - collapsedSize) * collapseProgress);
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }
}
