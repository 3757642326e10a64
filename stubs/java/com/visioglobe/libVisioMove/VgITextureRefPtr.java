// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import android.graphics.Bitmap;

public class VgITextureRefPtr {
    private final Bitmap mBitmap;

    VgITextureRefPtr(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public boolean isValid() {
        return mBitmap != null;
    }
}
