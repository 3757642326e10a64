// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgICamera {
    private final VgIViewPoint mViewpoint = new VgIViewPoint();

    public VgIViewPoint getViewpoint() {
        VgIViewPoint copy = new VgIViewPoint();
        copy.setMPosition(mViewpoint.getMPosition());
        copy.setMHeading(mViewpoint.getMHeading());
        copy.setMPitch(mViewpoint.getMPitch());
        return copy;
    }

    public void setViewpoint(VgIViewPoint viewpoint) {
        setPosition(viewpoint.getMPosition());
        setHeading(viewpoint.getMHeading());
        setPitch(viewpoint.getMPitch());
    }

    public VgPosition getPosition() {
        return new VgPosition(mViewpoint.getMPosition());
    }

    public void setPosition(VgPosition position) {
        mViewpoint.setMPosition(position);
    }

    public double getHeading() {
        return mViewpoint.getMHeading();
    }

    public void setHeading(double heading) {
        mViewpoint.setMHeading(heading);
    }

    public double getPitch() {
        return mViewpoint.getMPitch();
    }

    public void setPitch(double pitch) {
        mViewpoint.setMPitch(pitch);
    }

    /** A viewpoint above the center of the positions, looking down. */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector positions, int top, int bottom, int left, int right) {
        VgIViewPoint viewPoint = new VgIViewPoint();
        if (!positions.isEmpty()) {
            double x = 0, y = 0, z = 0;
            for (VgPosition p : positions) {
                x += p.getMXOrLongitude();
                y += p.getMYOrLatitude();
                z += p.getMZOrAltitude();
            }
            int n = positions.size();
            viewPoint.setMPosition(new VgPosition(x / n, y / n, z / n + 150.0, positions.get(0).getMSRS()));
        }
        viewPoint.setMHeading(getHeading());
        return viewPoint;
    }

    /** The point of the ground under a screen point: here the point the camera is above. */
    public boolean pickGeographicPoint(double x, double y, VgPosition result) {
        VgPosition position = mViewpoint.getMPosition();
        result.setMXOrLongitude(position.getMXOrLongitude());
        result.setMYOrLatitude(position.getMYOrLatitude());
        result.setMZOrAltitude(0.0);
        result.setMSRS(VgPositionToolbox.GEO_SRS);
        return true;
    }
}
