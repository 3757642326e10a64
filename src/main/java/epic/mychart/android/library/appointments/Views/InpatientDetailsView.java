package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.InpatientDetailsViewModel;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;

/**
 * The details of a hospital stay with its buttons.
 */
public class InpatientDetailsView extends FrameLayout implements DetailBindable {
    TextView titleLabel;
    TextView subtitleLabel;
    TextView infoLabel;
    TextView noteLabel;
    TextView nameLabel;
    HorizontalIconTextButton actionButton;
    HorizontalIconTextButton offerButton;
    HorizontalIconTextButton hspBlockButton;
    private View buttonsContainer;
    InpatientDetailsViewModel viewModel;

    public InpatientDetailsView(Context context) {
        super(context);
        initViews();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void setViewModel(DetailBaseViewModel baseViewModel) {
        if (!(baseViewModel instanceof InpatientDetailsViewModel)) {
            return;
        }
        viewModel = (InpatientDetailsViewModel) baseViewModel;
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.title.bindAndFire(this, new InpatientTextListener(this));
        viewModel.dateText.bindAndFire(this, new InpatientDateTextListener(this));
        viewModel.label.bindAndFire(this, new InpatientLabelListener(this));
        viewModel.note.bindAndFire(this, new InpatientNoteListener(this));
        viewModel.name.bindAndFire(this, new InpatientDetailsNameListener(this));
        viewModel.actionDescription.bindAndFire(this, new InpatientDetailsDescriptionListener(this));
        viewModel.offerDescription.bindAndFire(this, new InpatientDetailsAccessibilityListener(this));
        viewModel.actionButton.bindAndFire(this, new InpatientDetailsButtonListener(this));
        viewModel.offerButton.bindAndFire(this, new InpatientDetailsOfferListener(this));
        viewModel.hspBlockButton.bindAndFire(this, new InpatientBlockListener(this));
        updateButtons();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wp_inpatient_details_view, this);
        titleLabel = findViewById(R.id.wp_inpatient_title_label);
        subtitleLabel = findViewById(R.id.wp_inpatient_subtitle_label);
        infoLabel = findViewById(R.id.wp_inpatient_info_label);
        noteLabel = findViewById(R.id.wp_inpatient_note_label);
        nameLabel = findViewById(R.id.wp_inpatient_name_label);
        actionButton = findViewById(R.id.wp_inpatient_action_button);
        offerButton = findViewById(R.id.wp_inpatient_offer_button);
        hspBlockButton = findViewById(R.id.wp_inpatient_hsp_block_button);
        buttonsContainer = findViewById(R.id.wp_inpatient_buttons_container);
    }

    /**
     * An empty note takes no room.
     */
    void updateLayout() {
        noteLabel.setVisibility(noteLabel.getText().length() == 0 ? GONE : VISIBLE);
    }

    /**
     * The buttons' row shows while any of its buttons does.
     */
    void updateButtons() {
        boolean anyShown = actionButton.getVisibility() == VISIBLE || offerButton.getVisibility() == VISIBLE
                || hspBlockButton.getVisibility() == VISIBLE;
        buttonsContainer.setVisibility(anyShown ? VISIBLE : GONE);
    }
}
