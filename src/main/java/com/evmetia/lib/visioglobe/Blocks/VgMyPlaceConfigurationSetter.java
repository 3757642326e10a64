package com.evmetia.lib.visioglobe.Blocks;

import android.app.Activity;

import com.evmetia.lib.visioglobe.R;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.lib.visioglobe.VgMyTextureLoader;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgITextureRefPtr;
import com.visioglobe.libVisioMove.VgPlaceIconDescriptor;
import com.visioglobe.libVisioMove.VgStringVector;
import com.visioglobe.libVisioMove.libVisioMove;

/**
 * This class contains all that deals with places configuration in the map.
 */
public class VgMyPlaceConfigurationSetter {
    private VgMySurfaceView mSurfaceView;
    private VgMyTextureLoader mTextureLoader;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param surfaceView   The GLSurfaceView.
     * @param textureLoader The object to load textures.
     * @param activity      The owning activity.
     */
    public VgMyPlaceConfigurationSetter(VgMySurfaceView surfaceView, VgMyTextureLoader textureLoader, Activity activity) {
        mSurfaceView = surfaceView;
        mTextureLoader = textureLoader;
        mActivity = activity;
        // The image must be registered here so that isImageSet("place") is true when
        // configurePlaces() runs.
        loadTextures();
    }

    // Set the icon of the "UL0-ID0067" place and give unnamed places their ID as name
    public void configurePlaces() {
        // Rendering stays paused while places are edited, and resumeRendering() below runs
        // whichever null check fails, so the view always restarts.
        mSurfaceView.pauseRendering();
        VgIModuleManager moduleManager = mSurfaceView.getApplication().editModuleManager();
        if (moduleManager != null) {
            VgIModule mapModule = moduleManager.queryModule("Map");
            if (mapModule != null) {
                VgIMapModule map = libVisioMove.castToIMapModule(mapModule);
                if (map != null) {
                    // Get list of Places on the map
                    VgStringVector placesTab = new VgStringVector();
                    map.queryAllPlaceIDs(placesTab);
                    // One descriptor is reused for every call; only the icon and the scale are set
                    // on it.
                    VgPlaceIconDescriptor iconDescriptor = new VgPlaceIconDescriptor();

                    // Every listed place is visited once; only "UL0-ID0067" gets the icon, and
                    // each other place whose name comes back empty is renamed to its own ID.
                    for (int i = 0; i < placesTab.size(); ++i) {
                        String id = placesTab.get(i);
                        if ("UL0-ID0067".contentEquals(id)) {
                            if (mTextureLoader.isImageSet("place")) {
                                // Get the place texture
                                VgITextureRefPtr iconTexture = mTextureLoader.getTextureBuffer("place");
                                // If the texture is not valid, neither the icon nor the name of
                                // the place is changed.
                                if (iconTexture.isValid()) {
                                    iconDescriptor.setMIcon(iconTexture);
                                    iconDescriptor.setMScale(20.0);
                                    map.setPlaceIcon("UL0-ID0067", iconDescriptor);     // Apply the icons into our map
                                    // The name is emptied only when the icon was applied, so the
                                    // label does not draw over it.
                                    map.setPlaceName(id, "");                           // Remove the default name display
                                }
                            }
                        } else {
                            // Places without a name display their ID
                            String[] namePtr = new String[2];
                            map.getPlaceName(id, namePtr);
                            if (namePtr[0].length() <= 0) {
                                map.setPlaceName(id, id);
                            }
                        }
                    }
                }
            }
        }
        mSurfaceView.resumeRendering();
    }

    private void loadTextures() {
        // Create map between image name and image resource in Android, that means getting the image in res/drawable/place_icon
        mTextureLoader.setImage("place", R.drawable.place_icon);           // Place
    }

    /**
     * Should be called when this place configuration setter is no more used in order to release
     * all the resources.
     */
    public void release() {
        // All references are dropped, so any call after release() throws a NullPointerException.
        mActivity = null;
        mSurfaceView = null;
        mTextureLoader = null;
    }
}
