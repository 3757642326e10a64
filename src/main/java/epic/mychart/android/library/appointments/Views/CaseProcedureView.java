package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.CaseProcedureViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImage;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Contains a CaseProcedureViewModel.
 */
public class CaseProcedureView extends LinearLayout {
    /**
     * Label displaying the primary procedure.
     */
    private TextView procedureNameLabel;

    /**
     * Label displaying the procedure detail.
     */
    private TextView procedureDetailLabel;

    /**
     * Image view displaying the surgeon's photo.
     */
    private ProviderImageView surgeonPhoto;

    /**
     * Default constructor.
     *
     * @param context The context to create the view with.
     */
    public CaseProcedureView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the view and sets up instance variables.
     */
    private void initViews() {
        // inflate
        LinearLayout.inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case_details, this);

        // get views
        procedureNameLabel = (TextView)findViewById(R.id.wp_future_appointment_procedure_name);
        procedureDetailLabel = (TextView)findViewById(R.id.wp_future_appointment_procedure_detail);
        surgeonPhoto = (ProviderImageView)findViewById(R.id.wp_future_appointment_primary_surgeon_photo);
    }

    /**
     * Sets the view model and binds values to this view.
     *
     * @param caseProcedureViewModel The CaseProcedureViewModel to bind to this view.
     */
    public void setViewModel(CaseProcedureViewModel caseProcedureViewModel) {
        // The view model must not be null; it is dereferenced with no check.
        Context context = getContext();
        CaseProcedureViewModel model = caseProcedureViewModel;

        ViewTextUtil.setText(procedureNameLabel, model.getProcedureName(context));

        ViewTextUtil.setText(procedureDetailLabel, model.getProcedureDetail(context));

        ProviderImage surgeonImage = model.getSurgeonImage();
        String imageDescription = model.getImageDescription(context);

        // Without a surgeon image the photo is removed from layout rather than left blank.
        if (surgeonImage == null) {
            surgeonPhoto.setVisibility(View.GONE);
        } else {
            surgeonPhoto.setVisibility(View.VISIBLE);
            // A null description is passed as an empty string, so the image view always receives a
            // non-null description.
            surgeonPhoto.setImage(surgeonImage, imageDescription == null ? "" : imageDescription);
        }
    }

    public CaseProcedureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CaseProcedureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
