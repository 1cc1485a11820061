/*
 * Stand-in for Google Maps' GoogleMap (needs Google Play services, absent under Robolectric):
 * markers are ImageViews in the SupportMapFragment's view, tagged with their Marker and laid out
 * by order; tapping one calls the marker-click listener (false shows the info window, as the SDK
 * does); the shown info window is the adapter's view, added last, whose tap calls the
 * info-window-click listener. The camera keeps the position of the last update. No nullability
 * annotations: callers override with Marker and Marker?.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private boolean myLocationEnabled;
    private CameraPosition cameraPosition;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        ImageView icon = new ImageView(fragment.getContext());
        icon.setImageResource(options.getIcon().getResourceId());
        icon.setTag(marker);
        icon.setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
        });
        int index = markers.size() - 1;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = index % 5 * 100;
        params.topMargin = index / 5 * 100;
        ((ViewGroup) fragment.getView()).addView(icon, params);
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
        ((ViewGroup) fragment.getView()).removeAllViews();
    }

    /** Marker.showInfoWindow() lands here; a removed marker shows nothing, as in the SDK. */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) return;
        ViewGroup root = (ViewGroup) fragment.getView();
        if (infoWindow != null) root.removeView(infoWindow);
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null && infoWindowAdapter != null) infoWindow = infoWindowAdapter.getInfoContents(marker);
        if (infoWindow == null) return;
        infoWindow.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        root.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }
}
