/*
 * Image processor that tints a loaded icon bitmap with the owning item's model textColor and
 * returns the same drawable for display.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;

class TintImageProcessor implements ImageLoaderImageView.IImageProcessor {
    TintImageProcessor(QuickLinkItemView item) {
        this.item = item;
    }

    final QuickLinkItemView item;

    @Override
    public Drawable  processImage(BitmapDrawable bitmapDrawable) {
        // The model is read when the image arrives, so the model current at that moment decides
        // the tint. With no model, or no bitmap, the input is returned unchanged.
        if (item.model != null) {
           if(bitmapDrawable != null) {
               UiUtil.colorifyDrawable(bitmapDrawable, item.model.getTextColor());
           }
        }
        return bitmapDrawable;
    }
}
