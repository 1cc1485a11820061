/*
 * Stand-in for Google Maps' OnMapReadyCallback (needs Google Play services, absent under Robolectric).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
