/*
 * Stand-in for Google Maps' CameraPosition (needs Google Play services, absent under Robolectric):
 * where the camera points and its zoom, as the last camera update left them.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
