/*
 * Stand-in for Google Play services / Google Maps (com.google.android.gms), which Robolectric cannot
 * run: a plain replacement of just the members that Coast Weather calls. See README.md.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on the stand-in map, with the options it was added with. */
public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV;

    private Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    /** GoogleMap.addMarker. */
    public static Marker create(GoogleMap map, MarkerOptions options) {
        return new Marker(map, options);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public float getRotation() {
        return options.rotation;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        map.remove(this);
    }
}
