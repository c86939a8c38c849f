// Stand-in for the Mapbox navigation SDK: the progress along a route (nothing reads it here).
package com.mapbox.services.android.navigation.v5.routeprogress;

public class RouteProgress {
}
