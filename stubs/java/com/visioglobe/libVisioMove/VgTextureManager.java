// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import android.graphics.Bitmap;

public class VgTextureManager {
    public VgITextureRefPtr createTexture(Bitmap bitmap) {
        return new VgITextureRefPtr(bitmap);
    }
}
