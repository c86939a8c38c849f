// Stand-in for the Mapbox Android map SDK: a marker image, kept as its drawable resource.
package com.mapbox.mapboxsdk.annotations;

public class Icon {

    private final int resourceId;

    Icon(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
