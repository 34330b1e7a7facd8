/*
 * Stand-in for Google Play services / Google Maps (com.google.android.gms), which Robolectric cannot
 * run: a plain replacement of just the members that Coast Weather calls. See README.md.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels of a point on a plain equirectangular map: the camera target in the middle of the
 * map's view, 256 * 2^zoom pixels for the 360 degrees of longitude.
 */
public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng location) {
        final double scale = 256 * Math.pow(2, map.getCameraZoom()) / 360;
        final LatLng target = map.getCameraTarget();
        return new Point(
                (int) Math.round(map.view.getWidth() / 2.0 + (location.longitude - target.longitude) * scale),
                (int) Math.round(map.view.getHeight() / 2.0 - (location.latitude - target.latitude) * scale));
    }
}
