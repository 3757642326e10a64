package com.evmetia.lib.visioglobe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.visioglobe.libVisioMove.VgIconMarkerDescriptor;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgITextureRefPtr;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads drawables as engine textures and icon markers, by name. Images are registered with
 * setImage and turned into textures on first use; a marker uses the texture of an image.
 */
public class VgMyTextureLoader {
    private Activity mActivity;
    private VgMySurfaceView mSurfaceView;
    private final Map<String, Integer> mImages = new HashMap<String, Integer>();
    private final Map<String, VgITextureRefPtr> mTextures = new HashMap<String, VgITextureRefPtr>();
    private final Map<String, String> mMarkers = new HashMap<String, String>();
    private final Map<String, VgIconMarkerDescriptorRefPtr> mIconMarkers = new HashMap<String, VgIconMarkerDescriptorRefPtr>();

    public VgMyTextureLoader(Activity activity, VgMySurfaceView surfaceView) {
        mActivity = activity;
        mSurfaceView = surfaceView;
    }

    public void setImage(String imageName, int resourceId) {
        mImages.put(imageName, resourceId);
        mTextures.remove(imageName);
    }

    public boolean isImageSet(String imageName) {
        return mImages.containsKey(imageName);
    }

    public void setMarker(String markerName, String imageName) {
        mMarkers.put(markerName, imageName);
        mIconMarkers.remove(markerName);
    }

    public boolean isMarkerSet(String markerName) {
        return mMarkers.containsKey(markerName);
    }

    /**
     * Texture of an image, created from its drawable the first time it is asked for.
     */
    public VgITextureRefPtr getTextureBuffer(String imageName) {
        VgITextureRefPtr texture = mTextures.get(imageName);
        if (texture == null && mImages.containsKey(imageName) && mActivity != null && mSurfaceView != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), mImages.get(imageName));
            texture = mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(bitmap);
            mTextures.put(imageName, texture);
        }
        return texture;
    }

    /**
     * Icon marker descriptor of a marker, using the texture of its image.
     */
    public VgIconMarkerDescriptorRefPtr getIconMarker(String markerName) {
        VgIconMarkerDescriptorRefPtr marker = mIconMarkers.get(markerName);
        if (marker == null && mMarkers.containsKey(markerName)) {
            marker = VgIconMarkerDescriptor.create();
            marker.setMIcon(getTextureBuffer(mMarkers.get(markerName)));
            mIconMarkers.put(markerName, marker);
        }
        return marker;
    }

    public void release() {
        mImages.clear();
        mTextures.clear();
        mMarkers.clear();
        mIconMarkers.clear();
        mActivity = null;
        mSurfaceView = null;
    }
}
