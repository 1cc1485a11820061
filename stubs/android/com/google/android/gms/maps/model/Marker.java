/*
 * Stand-in for Google Maps' Marker (needs Google Play services, absent under Robolectric): the
 * options it was added with; showInfoWindow() asks its GoogleMap to show the info window.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
