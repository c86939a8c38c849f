// Stand-in for the Mapbox Android map SDK: makes camera moves.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition() {
                return cameraPosition;
            }
        };
    }
}
