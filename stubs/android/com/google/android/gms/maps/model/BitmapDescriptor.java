/*
 * Stand-in for Google Maps' BitmapDescriptor (needs Google Play services, absent under
 * Robolectric): the drawable resource that the marker's view shows.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
