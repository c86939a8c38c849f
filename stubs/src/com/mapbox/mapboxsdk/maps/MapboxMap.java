// Stand-in for the Mapbox Android map SDK: keeps the markers, the camera position and the style
// URL; each marker is a child view of the MapView whose tap reaches the marker click listener,
// placed at its spot on a Web Mercator world 256 dp x 2^zoom wide around the camera target.
package com.mapbox.mapboxsdk.maps;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {

    public static final String DEFAULT_STYLE = "mapbox://styles/mapbox/streets-v10";

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().zoom(11).build();
    private String styleUrl = DEFAULT_STYLE;
    private OnMarkerClickListener onMarkerClickListener;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        final Marker marker = new Marker(markerOptions);
        ImageView view = new ImageView(mapView.getContext());
        view.setImageResource(android.R.drawable.ic_dialog_map);
        view.setContentDescription(marker.getTitle());
        // A tap goes to the listener, but its boolean result is ignored here, whereas in the
        // Mapbox SDK returning false lets the default handling, such as showing the marker's info
        // window, go ahead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        marker.setView(view);
        mapView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        return marker;
    }

    // Puts each marker's bottom centre at its position relative to the camera target, which
    // stands at the centre of the view; a marker outside the view is clipped away.
    void placeMarkers(int width, int height) {
        double worldSize = 256 * mapView.getResources().getDisplayMetrics().density
                * Math.pow(2, cameraPosition.zoom);
        double targetX = mercatorX(cameraPosition.target);
        double targetY = mercatorY(cameraPosition.target);
        for (Marker marker : markers) {
            View view = marker.getView();
            LatLng position = marker.getPosition();
            int x = (int) Math.round(width / 2.0 + (mercatorX(position) - targetX) * worldSize);
            int y = (int) Math.round(height / 2.0 + (mercatorY(position) - targetY) * worldSize);
            int left = x - view.getMeasuredWidth() / 2;
            view.layout(left, y - view.getMeasuredHeight(), left + view.getMeasuredWidth(), y);
        }
    }

    private static double mercatorX(LatLng latLng) {
        return (latLng.getLongitude() + 180) / 360;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.getLatitude()));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.removeView(marker.getView());
    }

    /**
     * The camera jumps at once and durationMs is ignored in this stub, unlike the Mapbox SDK,
     * which animates over that duration.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition();
        mapView.requestLayout();
    }

    /**
     * onFinish is called before this method returns and onCancel is never called, whereas the
     * Mapbox SDK reports the end or the interruption of the animation later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, durationMs);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
