/*
 * Shows a patient instruction as plain text or HTML. The generic setViewModel accepts only a
 * PatientInstructionViewModel and hands it to the typed overload. That overload binds the model's
 * plain-text and HTML values to listeners that update the child views.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.PatientInstructionViewModel;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

public class PatientInstructionView extends LinearLayout implements DetailBindable {
    private LinearLayout rootLayout;
    TextView headerLabel;
    InlineWebViewContainer htmlInstructionView;
    TextView plainTextView;

    @Override
    public void setViewModel(DetailBaseViewModel viewModel) {
        if (!(viewModel instanceof PatientInstructionViewModel)) {
            return;
        }

        // The cast makes Java pick the PatientInstructionViewModel overload at compile time, so
        // this call does not recurse into the generic one.
        setViewModel((PatientInstructionViewModel) viewModel);
    }

    public PatientInstructionView(Context context) {
        super(context);
        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Initialize the views in the layout.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_apt_item_instructions, this);
        rootLayout = (LinearLayout) findViewById(R.id.wp_root);
        headerLabel = (TextView) findViewById(R.id.wp_header_label);
        htmlInstructionView = (InlineWebViewContainer) findViewById(R.id.wp_html_instruction_web_view);
        plainTextView = (TextView) findViewById(R.id.wp_plain_text_instructions_text_view);
    }

    /**
     * Removes the padding of the root layout.
     */
    public void resetPadding() {
        // Only the inner root layout's padding is zeroed; this view's own padding is left as it
        // is.
        rootLayout.setPadding(0, 0, 0, 0);
    }

    public void setViewModel(PatientInstructionViewModel viewModel) {
        // Bindings from an earlier model are dropped first, so only the new model's values update
        // the text and web views.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.plainTextInstructions.bindAndFire(this, new PlainTextInstructionsListener(this));

        viewModel.htmlInstructions.bindAndFire(this, new HtmlInstructionsListener(this));
    }
}
