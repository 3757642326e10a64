/*
 * Scales a non-square barcode bitmap once the image view has been laid out, stretching it to the
 * view's measured width and to a fixed height taken from a dimension resource.
 */
package epic.mychart.android.library.appointments.Views;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import epic.mychart.android.library.R;

class BarcodeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BarcodeBitmapListener outer;
    final BarcodeView view;
    final Bitmap bitmap;
    BarcodeLayoutListener(BarcodeBitmapListener outer, BarcodeView view, Bitmap bitmap){
        this.outer = outer;
        this.view = view;
        this.bitmap = bitmap;
    }
    @Override
    public void onGlobalLayout() {
        // It removes itself first so the bitmap is scaled once, not again on every later layout
        // pass.
        view.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The width is known only after layout, which is why this work waits for a global layout
        // callback.
        int convertedWidth = view.imageView.getWidth();
        // Convert from dip to pixels.
        final float scale = outer.view.getResources().getDimension(R.dimen.wp_appointment_1dbarcodeheight);
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 47.6 becomes 48.1 and
        // then 48.
        int convertedHeight = (int) (scale + 0.5f);
        Bitmap variableWidthBarcode = Bitmap.createScaledBitmap(bitmap,
                convertedWidth, convertedHeight, false);
        view.imageView.setImageBitmap(variableWidthBarcode);
    }
}
