// Stand-in for the Mapbox navigation SDK (its served build needs a native navigator): told when
// navigation starts or stops running.
package com.mapbox.services.android.navigation.v5.navigation;

public interface NavigationEventListener {
    void onRunning(boolean running);
}
