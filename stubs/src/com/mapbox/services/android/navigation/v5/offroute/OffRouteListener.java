// Stand-in for the Mapbox navigation SDK: told when the user leaves the route.
package com.mapbox.services.android.navigation.v5.offroute;

import android.location.Location;

public interface OffRouteListener {
    void userOffRoute(Location location);
}
