// Stand-in for the Mapbox Android map SDK: a marker on the map, shown as a tappable view.
package com.mapbox.mapboxsdk.annotations;

import android.widget.ImageView;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

    private final LatLng position;
    private final String title;
    private Icon icon;
    private ImageView view;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        if (view != null && icon != null) {
            view.setImageResource(icon.getResourceId());
        }
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
        setIcon(icon);
    }
}
