/*
 * Stand-in for Google Maps' CameraUpdate (needs Google Play services, absent under Robolectric):
 * the stand-in map draws no tiles, so a camera update carries nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
