/*
 * Stand-in for Google Play services' FusedLocationProviderClient (absent under Robolectric): the
 * last location is the platform LocationManager's last known one, from GPS, else the network,
 * else any provider; null when there is none.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        providers.addAll(manager.getAllProviders());
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) return Tasks.forResult(location);
        }
        return Tasks.forResult(null);
    }
}
