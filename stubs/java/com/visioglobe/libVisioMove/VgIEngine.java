// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIEngine {
    private final VgIDatabase mDatabase = new VgIDatabase(this);
    private final VgICamera mCamera = new VgICamera();
    private final VgLayerManager mLayerManager = new VgLayerManager();
    private final VgPositionToolbox mPositionToolbox = new VgPositionToolbox();
    private final VgInstanceFactory mInstanceFactory = new VgInstanceFactory();
    private final VgTextureManager mTextureManager = new VgTextureManager();
    private VgErrorCode mLastError = VgErrorCode.eVgNoError;

    public VgIDatabase editDatabase() {
        return mDatabase;
    }

    public VgICamera editCamera() {
        return mCamera;
    }

    public VgLayerManager editLayerManager() {
        return mLayerManager;
    }

    public VgPositionToolbox getPositionToolbox() {
        return mPositionToolbox;
    }

    public VgInstanceFactory editInstanceFactory() {
        return mInstanceFactory;
    }

    public VgTextureManager editTextureManager() {
        return mTextureManager;
    }

    public VgILicenseManager editLicenseManager() {
        return new VgILicenseManager();
    }

    public VgErrorCode getLastError() {
        return mLastError;
    }

    void setLastError(VgErrorCode error) {
        mLastError = error;
    }

    public String getErrorString(VgErrorCode error) {
        switch (error) {
            case eVgNoError:
                return "no error";
            case eVgFileNotFound:
                return "configuration file not found";
            case eVgInvalidLicense:
                return "invalid license";
            default:
                return "invalid operation";
        }
    }

    /** All the points of the layers that match the query. */
    public VgSpatialList execute(VgQuery query) {
        VgSpatialList result = new VgSpatialList();
        for (VgLayerRefPtr layer : mLayerManager.getLayers()) {
            for (VgPoint point : layer.get().getPoints()) {
                if (query.matches(point)) {
                    result.add(new VgSpatial(point));
                }
            }
        }
        return result;
    }
}
