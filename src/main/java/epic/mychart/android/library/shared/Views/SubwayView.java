package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A vertical line of stops: one view per stop, top to bottom, in the order given.
 */
public class SubwayView extends LinearLayout {

    public SubwayView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SubwayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SubwayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the stops shown with these views.
     */
    public void setStops(List<View> stops) {
        removeAllViews();
        for (View stop : stops) {
            addView(stop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
