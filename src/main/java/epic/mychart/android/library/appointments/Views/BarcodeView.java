/*
 * Displays a header, a barcode image and a key label, inflated from a layout and filled by
 * listeners bound to a BarcodeViewModel. Each constructor runs initViews, so the three child
 * fields are set before setViewModel binds listeners that receive this view and write to those
 * fields. Calling setViewModel again first removes the bindings held for this view, then binds the
 * header text, bitmap and key text of the new model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.BarcodeViewModel;

/**
 * View that presents a barcode and key
 */
public class BarcodeView extends FrameLayout implements AppointmentViewBinding {

    /**
     * The header label above the barcode.
     */
    TextView headerLabel;

    /**
     * The image view containing the barcode
     */
    ImageView imageView;

    /**
     * The number below the barcode
     */
    TextView keyLabel;

    public BarcodeView(Context context) {
        super(context);
        initViews();
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Null or any other AppointmentStatusListener type returns here, leaving the earlier
        // bindings and whatever they last displayed in place.
        if (!(viewModel instanceof BarcodeViewModel)) {
            return;
        }
        BarcodeViewModel vm = (BarcodeViewModel)viewModel;

        // Clear bindings.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind the new ones.
        vm.headerText.bindAndFire(this, new BarcodeTextListener(this));
        vm.barcodeBitmap.bindAndFire(this, new BarcodeBitmapListener(this));
        vm.keyText.bindAndFire(this, new BarcodeKeyTextListener(this));
    }

    /**
     * Sets up the view hierarchy.
     */
    private void initViews() {
        // Inflate the ui from xml
        View root = inflate(getContext(), R.layout.wp_barcode_view, this);

        // Because the layout is attached to this FrameLayout, root is this view, and the lookups
        // search the children just inflated into it.
        headerLabel = (TextView)root.findViewById(R.id.wp_barcode_header_label);
        imageView = (ImageView)root.findViewById(R.id.wp_barcode_image_view);
        keyLabel = (TextView)root.findViewById(R.id.wp_barcode_key_label);
    }
}
