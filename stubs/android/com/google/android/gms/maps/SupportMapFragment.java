/*
 * Stand-in for Google Maps' SupportMapFragment (needs Google Play services, absent under
 * Robolectric): draws no map. Its view is a FrameLayout that GoogleMap fills with one ImageView
 * per marker (tagged with its Marker) and the info window shown. getMapAsync hands over the map
 * on the main thread once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
