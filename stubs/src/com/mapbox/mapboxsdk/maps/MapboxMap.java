// Stand-in for the Mapbox Android map SDK: keeps the markers, the camera position and the style
// URL; each marker is a child view of the MapView whose tap reaches the marker click listener.
package com.mapbox.mapboxsdk.maps;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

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
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        marker.setView(view);
        mapView.addView(view);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.removeView(marker.getView());
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition();
    }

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
