// Stand-in for the Mapbox Android map SDK: where the camera looks and how close.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Holds only a camera target and zoom; Mapbox's real CameraPosition also carries bearing and tilt.
 */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target = new LatLng(0, 0);
        private double zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
