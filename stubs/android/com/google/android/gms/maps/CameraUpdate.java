/*
 * Stand-in for Google Maps' CameraUpdate (needs Google Play services, absent under Robolectric):
 * the stand-in map draws no tiles; a camera update carries the camera position it moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
