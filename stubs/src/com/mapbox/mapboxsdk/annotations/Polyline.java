// Stand-in for the Mapbox Android map SDK: a line drawn on the map (the app keeps one, unused).
package com.mapbox.mapboxsdk.annotations;

public class Polyline {
}
