// Stand-in for the Mapbox Android map SDK (its renderer is native code that cannot run here):
// keeps the access token that the app and the map classes ask for.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || !instance.accessToken.equals(accessToken)) {
            instance = new Mapbox(accessToken);
        }
        return instance;
    }

    public static String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }
}
