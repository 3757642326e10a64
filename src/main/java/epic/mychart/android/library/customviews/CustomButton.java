package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that can look disabled while it still takes clicks, so that the screen can explain
 * what is missing when it is tapped.
 */
public class CustomButton extends AppCompatButton {

    private static final float PSEUDO_DISABLED_ALPHA = 0.5f;

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Changes only the look; clicks still reach the click listener. */
    public void setPseudoEnabled(boolean enabled) {
        setAlpha(enabled ? 1.0f : PSEUDO_DISABLED_ALPHA);
    }
}
