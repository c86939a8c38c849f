/*
 * Shows a map in the style passed in the intent. When both destination coordinates are passed, it
 * also lists the driving instructions from the device's position to that destination. onCreate
 * reads the extras, binds the list to the instructions field and sets the style, marker and camera
 * once the map is ready. It starts the location engine only when a destination was given. The
 * engine's first known position, from onConnected or onLocationChanged, triggers getRoute one
 * time. getRoute's Handler then fills the same list the adapter shows. The lifecycle methods
 * forward each step to the MapView.
 */
package com.telmetra.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.telmetra.android.adapter.DrectionsAdapter;
import com.telmetra.android.model.DrectionsInfo;
import com.telmetra.android.net.HttpAbstract;
import com.telmetra.android.net.HttpRequestAbstractImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线页面: the map in the style passed and, with a destination, the driving route's instructions
 * from the device's location.
 */
public class DrectionsActivity extends BaseActivity implements View.OnClickListener,
        LocationEngineListener {

    private static final String TAG = "DrectionsActivity";

    /**
     * Ends in "?" because the request URL is this string followed directly by the params, with
     * nothing inserted between them.
     */
    private static final String ROUTE_URL = "https://graphhopper.com/api/1/route?";

    /**
     * Sent as the key query parameter of every route request.
     */
    private static final String ROUTE_KEY = "telmetra-route-key";

    /**
     * Kept so the Handler's anonymous class can build Toasts with it.
     */
    private Context mContext;
    private MapView mapView;
    private LocationEngine locationEngine;
    private DrectionsAdapter drectionsAdapter;
    /**
     * This is the very list object handed to the adapter. The Handler changes it in place and then
     * notifies the adapter, so reassigning the field would disconnect the adapter from it.
     */
    private List<DrectionsInfo.Instruction> instructions = new ArrayList<>();

    /**
     * True only when both coordinates are present. With just one, there is no marker and no route,
     * and the zero defaults below go unused.
     */
    private boolean hasDestination;
    private double destinationLatitude;
    private double destinationLongitude;
    /**
     * The route is requested once, from the first location known.
     */
    private boolean isRouteRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drections);
        mContext = this;

        Intent intent = getIntent();
        final String styleUrl = intent.getStringExtra("styleUrl");
        // Both keys must be present. Here a destination of 0.0 is accepted as a real one, because
        // presence is checked rather than the value.
        hasDestination = intent.hasExtra("destination_latitude") && intent.hasExtra("destination_longitude");
        destinationLatitude = intent.getDoubleExtra("destination_latitude", 0);
        destinationLongitude = intent.getDoubleExtra("destination_longitude", 0);
        final String name = intent.getStringExtra("poi_name");

        RelativeLayout layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        ListView lvDrections = findViewById(R.id.lv_drections);
        // The adapter is created empty, before any route, and shows nothing until the Handler adds
        // instructions.
        drectionsAdapter = new DrectionsAdapter(mContext, instructions);
        lvDrections.setAdapter(drectionsAdapter);

        mapView = findViewById(R.id.mapView);
        // The MapView has to receive onCreate with the saved state before it gets any other
        // lifecycle call.
        mapView.onCreate(savedInstanceState);
        // The callback runs later, once the map is ready. That is why the style, marker and camera
        // are applied inside it rather than directly in onCreate.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // Without a style the map keeps its default one.
                if (styleUrl != null) {
                    mapboxMap.setStyleUrl(styleUrl);
                }
                if (hasDestination) {
                    LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                    // The title is the poi_name extra, which is null when the intent does not
                    // carry it.
                    mapboxMap.addMarker(new MarkerOptions().position(destination).title(name));
                    // Moves the camera to the destination at zoom 11, animated over 3000 ms.
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder().target(destination).zoom(11).build()), 3000);
                }
            }
        });

        // The engine is created only here, which is why onDestroy checks it for null.
        if (hasDestination) {
            locationEngine = LostLocationEngine.getLocationEngine(this);
            locationEngine.addLocationEngineListener(this);
            locationEngine.activate();
        }
    }

    @Override
    public void onConnected() {
        // getLastLocation is null when no position is cached. In that case updates are requested
        // and the position arrives later through onLocationChanged.
        Location location = locationEngine.getLastLocation();
        if (location != null) {
            onLocationChanged(location);
        } else {
            locationEngine.requestLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The flag is set before the request so that later positions are ignored and no second
        // route is fetched.
        if (!isRouteRequested) {
            isRouteRequested = true;
            getRoute(location.getLatitude(), location.getLongitude());
        }
    }

    // 请求路线: 起点为当前位置, 终点为目的地
    private void getRoute(double latitude, double longitude) {
        // For a device at 52.52, 13.40 and a destination at 52.5163, 13.38, this gives
        // "point=52.52,13.4&point=52.5163,13.38&vehicle=car&locale=de&key=…". Java drops the
        // trailing zero of 13.40. locale=de asks for German instruction texts.
        String params = "point=" + latitude + "," + longitude
                + "&point=" + destinationLatitude + "," + destinationLongitude
                + "&vehicle=car&locale=de&key=" + ROUTE_KEY;
        HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
        showLoadingView();
        // The no-argument Handler binds to the looper of the thread that calls getRoute, so
        // handleMessage runs on that thread.
        httpAbstract.get(ROUTE_URL, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading view is dismissed first, so every kind of reply, including an
                // unknown code, closes it.
                dismissLoadingView();
                super.handleMessage(msg);
                switch (msg.what) {
                    case HttpAbstract.NETWORK_ERROR:
                        Log.i(TAG, "getRoute 网络错误");
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        break;
                    case HttpAbstract.SUCCESS:
                        // Only the first path is used. When paths is null or empty, the list keeps
                        // whatever it showed before.
                        DrectionsInfo info = new Gson().fromJson(msg.obj.toString(), DrectionsInfo.class);
                        if (info.getPaths() != null && !info.getPaths().isEmpty()) {
                            instructions.clear();
                            instructions.addAll(info.getPaths().get(0).getInstructions());
                            drectionsAdapter.notifyDataSetChanged();
                        }
                        break;
                    case HttpAbstract.SERVER_ERROR:
                        // The server's body is shown as-is. For a refused point, that is the whole
                        // JSON text, not only its message.
                        String result = msg.obj.toString();
                        Log.i(TAG, "error result=" + result);
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationEngine != null) {
            // Only the listener is removed here. The engine stays as it is.
            locationEngine.removeLocationEngineListener(this);
        }
        mapView.onDestroy();
    }
}
