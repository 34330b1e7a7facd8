/*
 * Stand-in for Google Play services / Google Maps (com.google.android.gms), which Robolectric cannot
 * run: a plain replacement of just the members that Coast Weather calls. See README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target (or null to keep it) and a new zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
