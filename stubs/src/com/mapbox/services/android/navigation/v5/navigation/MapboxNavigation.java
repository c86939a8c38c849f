// Stand-in for the Mapbox navigation SDK (its served build needs a native navigator): keeps the
// location engine and the listeners; turn-by-turn navigation itself is not run here, so it never
// reports running.
package com.mapbox.services.android.navigation.v5.navigation;

import android.content.Context;

import com.mapbox.services.android.navigation.v5.offroute.OffRouteListener;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;
import com.mapbox.services.android.telemetry.location.LocationEngine;

import java.util.ArrayList;
import java.util.List;

public class MapboxNavigation {

    private LocationEngine locationEngine;
    private final List<NavigationEventListener> navigationEventListeners = new ArrayList<>();
    private final List<OffRouteListener> offRouteListeners = new ArrayList<>();
    private final List<ProgressChangeListener> progressChangeListeners = new ArrayList<>();

    /**
     * The context and the access token are ignored in this stub, unlike the navigation SDK, which
     * sets up its navigation service with them.
     */
    public MapboxNavigation(Context context, String accessToken) {
    }

    public void setLocationEngine(LocationEngine locationEngine) {
        this.locationEngine = locationEngine;
    }

    public void addNavigationEventListener(NavigationEventListener listener) {
        navigationEventListeners.add(listener);
    }

    public void addOffRouteListener(OffRouteListener listener) {
        offRouteListeners.add(listener);
    }

    /**
     * Listeners added here never receive progress or off-route events from this stub, while the
     * navigation SDK calls them during navigation.
     */
    public void addProgressChangeListener(ProgressChangeListener listener) {
        progressChangeListeners.add(listener);
    }

    public void endNavigation() {
        for (NavigationEventListener listener : navigationEventListeners) {
            listener.onRunning(false);
        }
    }

    public void onDestroy() {
        navigationEventListeners.clear();
        offRouteListeners.clear();
        progressChangeListeners.clear();
        locationEngine = null;
    }
}
