// Stand-in for the Mapbox navigation SDK: builds a driving route request and hands it on to the
// Directions API client of mapbox-sdk-services.
package com.mapbox.services.android.navigation.v5.navigation;

import com.mapbox.api.directions.v5.DirectionsCriteria;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.geojson.Point;

import retrofit2.Callback;

public final class NavigationRoute {

    private final MapboxDirections mapboxDirections;

    private NavigationRoute(MapboxDirections mapboxDirections) {
        this.mapboxDirections = mapboxDirections;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void getRoute(Callback<DirectionsResponse> callback) {
        mapboxDirections.enqueueCall(callback);
    }

    /**
     * The driving profile and steps are fixed in this stub, and only token, origin and destination
     * can be set, while the SDK's builder offers more options.
     */
    public static final class Builder {
        private final MapboxDirections.Builder directionsBuilder = MapboxDirections.builder()
                .profile(DirectionsCriteria.PROFILE_DRIVING)
                .steps(true);

        public Builder accessToken(String accessToken) {
            directionsBuilder.accessToken(accessToken);
            return this;
        }

        public Builder origin(Point origin) {
            directionsBuilder.origin(origin);
            return this;
        }

        public Builder destination(Point destination) {
            directionsBuilder.destination(destination);
            return this;
        }

        public NavigationRoute build() {
            return new NavigationRoute(directionsBuilder.build());
        }
    }
}
