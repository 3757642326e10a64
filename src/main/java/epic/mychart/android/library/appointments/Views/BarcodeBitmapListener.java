package epic.mychart.android.library.appointments.Views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;

class BarcodeBitmapListener implements IPEChangeEventListener<BarcodeView, Bitmap> {
    final BarcodeView view;
    BarcodeBitmapListener(BarcodeView view){
        this.view = view;
    }
    @Override
    public void onChange(BarcodeView view, Bitmap oldBitmap,
            Bitmap newBitmap) {
        // A null bitmap hides the image and keeps the old image in the view.
        if (newBitmap == null) {
            view.imageView.setVisibility(View.GONE);
        } else {
            view.imageView.setVisibility(View.VISIBLE);
            // If height and width match, this is a 2D barcode
            if (newBitmap.getHeight() == newBitmap.getWidth()) {
                // Convert from dip to pixels.
                final float scale = this.view.getResources().getDimension(R.dimen.wp_appointment_2dbarcodeside);
                // Adding 0.5 before the cast rounds the pixel size, e.g. 119.5 becomes 120.
                int convertedSize = (int) (scale + 0.5f);
                // Use setImageBitmap for 2D Barcode since it is within the proper dimensions.
                Bitmap fixedWidthBarcode = Bitmap.createScaledBitmap(newBitmap, convertedSize, convertedSize, false);
                view.imageView.setImageBitmap(fixedWidthBarcode);
            } else {
                // A non-square barcode fills the parent width; its height is set later in the
                // layout listener.
                view.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Use GlobalLayoutListener to get the correct barcodeLayout size.
                view.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new BarcodeLayoutListener(this, view, newBitmap));
            }
        }
    }
}
