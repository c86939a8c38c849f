// Stand-in for the Mapbox Android map SDK: makes marker icons from drawables.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

public final class IconFactory {

    private static final IconFactory INSTANCE = new IconFactory();

    public static IconFactory getInstance(Context context) {
        return INSTANCE;
    }

    public Icon fromResource(int resourceId) {
        return new Icon(resourceId);
    }
}
