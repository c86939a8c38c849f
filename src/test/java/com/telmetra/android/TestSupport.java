package com.telmetra.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that wait for replies of the stand-in servers (stubs/start.sh).
 */
final class TestSupport {

    static final double BERLIN_LAT = 52.5200;
    static final double BERLIN_LNG = 13.4050;

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static MapboxMap map(Activity activity) {
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A GPS fix, as the device's location manager reports it; LOST passes on a fix as accurate as the last only a minute later. */
    static void fix(double latitude, double longitude) {
        SystemClock.sleep(61000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** The marker views the stand-in map shows, tappable like markers. */
    static List<View> markerViews(Activity activity) {
        ViewGroup mapView = activity.findViewById(R.id.mapView);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            views.add(mapView.getChildAt(i));
        }
        return views;
    }
}
