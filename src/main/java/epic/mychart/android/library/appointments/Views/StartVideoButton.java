/*
 * Wraps a bottom button inflated from a layout and forwards enable state and click listeners to
 * it. Its text and state come from two observables of a start-video view model, each bound to its
 * own listener.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.StartVideoViewModel;

public class StartVideoButton extends RelativeLayout {
    BottomButton button;

    public StartVideoButton(Context context) {
        super(context);
        initView();
    }

    public StartVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StartVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Enabling goes only to the inner button; super is not called, so the container's own enabled
     * flag is unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The null check covers any call that arrives before initView has assigned the button.
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Drops bindings this view held from an earlier model, then binds text and state so each
     * listener receives the current value; the model must not be null.
     */
    public void setViewModel(StartVideoViewModel viewModel) {
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.getButtonText().bindAndFire(this, new StartVideoButtonTextListener(this));
        viewModel.getButtonState().bindAndFire(this, new StartVideoButtonListener(this));
    }

    private void initView() {
        inflate(getContext(), R.layout.wp_start_video_button, this);
        button = findViewById(R.id.wp_start_video);
    }
}
