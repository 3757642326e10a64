package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;

/**
 * The overlay shown while a video visit connects: a spinner and a note that a tap offers to cancel.
 */
public class VideoConnectingView extends FrameLayout {

    public VideoConnectingView(Context context) {
        super(context);
        initView();
    }

    public VideoConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoConnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.telemed_video_connecting_view, this);
        // The overlay takes the touches so the screen behind it can't start a second visit.
        setClickable(true);
    }
}
