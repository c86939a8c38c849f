// Stand-in for the Mapbox Android map SDK: a camera move that the map applies.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    CameraPosition getCameraPosition();
}
