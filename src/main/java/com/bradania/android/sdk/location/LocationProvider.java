package com.bradania.android.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.bradania.android.sdk.Public.EDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide provider built on the application context, so no Activity is held.
 */
public class LocationProvider {

    private Context context;
    private static volatile LocationProvider instance;

    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationProvider.class) {
                instance = new LocationProvider(context.getApplicationContext());
            }
        }
        return instance;
    }

    private LocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Age comes from the monotonic elapsed-realtime clock when set, since it is not affected by
     * wall-clock changes. A fix passes if its accuracy radius is at most minAccuracy and it is
     * strictly younger than minLocationTimeMs.
     */
    private boolean isLocationFresh(Location location, int minAccuracy, long minLocationTimeMs) {
        long locationTimeMs = 0;
        if (location.getElapsedRealtimeNanos() != 0) {
            long diffInNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
            locationTimeMs = TimeUnit.MILLISECONDS.convert(diffInNanos, TimeUnit.NANOSECONDS);
        } else {
            locationTimeMs = System.currentTimeMillis() - location.getTime();
        }

        return location.getAccuracy() <= minAccuracy
                && locationTimeMs < minLocationTimeMs;
    }

    /**
     * A null location counts as age 0, and milliseconds are truncated, so 1999 ms gives 1 second.
     */
    public static long getLocationAgeSeconds(Location location) {
        if (location == null) {
            return 0;
        }

        long ageInSeconds;
        long locationTimeMs = 0;
        if (location.getElapsedRealtimeNanos() != 0) {
            long diffInNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
            locationTimeMs = TimeUnit.MILLISECONDS.convert(diffInNanos, TimeUnit.NANOSECONDS);
        } else {
            locationTimeMs = System.currentTimeMillis() - location.getTime();
        }

        ageInSeconds = locationTimeMs / 1000;
        return ageInSeconds;
    }

    /**
     * Needs fine or coarse permission. Picks the most accurate fresh fix across all providers,
     * enabled or not; on equal accuracy the earlier provider wins.
     */
    public Location getLastAccurateLocation(int minAccuracy, long minLocationTimeMs) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location result = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> matchingProviders = locationManager.getAllProviders();
            List<Location> locationList = new ArrayList<>();
            for (String provider : matchingProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                locationList.add(location);
            }

            for (Location location : locationList) {
                if (location != null) {
                    if (isLocationFresh(location, minAccuracy, minLocationTimeMs)) {
                        if (result == null) {
                            result = location;
                        } else if (result.getAccuracy() > location.getAccuracy()) {
                            result = location;
                        }
                    }
                }
            }
        }

        return result;
    }

    public Location getBestLastLocation() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location result = null;
        // When location storing is allowed, a stored location is returned before any provider is
        // asked.
        if (NetworkUtils.isLocationAllowed(context)) {
            result = GeoUtils.getStoredLocation(context);
            if (result != null) {
                return result;
            }
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> matchingProviders = locationManager.getAllProviders();
            List<Location> locationList = new ArrayList<>();
            for (String provider : matchingProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                locationList.add(location);
            }

            for (Location location : locationList) {
                if (location != null) {
                    if (result == null) {
                        result = location;
                    } else if (getLocationAgeSeconds(result) > getLocationAgeSeconds(location)) {
                        result = location;
                    }
                }
            }

            // A fused fix is stamped with the current time and its elapsed-realtime value cleared,
            // so later age checks read it as brand new.
            if (result != null && "fused".equals(result.getProvider())) {
                result.setTime(System.currentTimeMillis());
                result.setElapsedRealtimeNanos(0);
            }
        }

        return result;
    }

    /**
     * Returns a quick last-known fix if one is good enough. Otherwise it listens to fused updates
     * for up to timeoutMs and stops early once a fix within minAccuracy arrives.
     */
    public Location requestLocation(long timeoutMs, final int minAccuracy, final int maxAccuracy, long minLocationTimeMs) {
        //Check for permission
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // Without a stored location, no updates are requested and the best last-known fix is
        // returned.
        if (!GeoUtils.hasStoredLocation(context)) {
            return getBestLastLocation();
        }

        // Index 0 holds the latest fix within minAccuracy and index 1 the latest within
        // maxAccuracy; an array lets the callback write them.
        final Location[] result = new Location[2];

        try {
            Location location = getLastAccurateLocation(minAccuracy, minLocationTimeMs);
            if (location != null) {
                return location;
            }

            long updateInterval = 100;

            // The builder interval is replaced by 2000 ms. Updates stop after timeoutMs, and
            // cached fixes up to minLocationTimeMs old may be delivered.
            LocationRequest locationRequest = new LocationRequest.Builder(100L)
                    .setIntervalMillis(2000)
                    .setDurationMillis(timeoutMs)
                    .setMaxUpdateAgeMillis(minLocationTimeMs)
                    .build();

            LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Process the new location
                    for (Location location : locationResult.getLocations()) {
                        if (location.getAccuracy() <= minAccuracy) {
                            result[0] = location;
                        }

                        if (location.getAccuracy() <= maxAccuracy) {
                            result[1] = location;
                        }
                    }
                }
            };

            // Callbacks run on this thread's looper, so the calling thread can block in the
            // polling loop below.
            HandlerThread handlerThread = new HandlerThread("LocationManager");

            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            handlerThread.start();
            fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    handlerThread.getLooper()
            );

            int counter = 0;
            // Polls every 100 ms, for example 100 checks for a 10-second timeout; a timeout under
            // 100 ms gives no polling at all.
            while (counter < timeoutMs / updateInterval && result[0] == null) {
                NetworkUtils.sleep(updateInterval);
                counter += 1;
            }

            handlerThread.quit();

            fusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            EDebug.l(e);
        }

        // Falls back from the minAccuracy fix to the maxAccuracy fix, then to a fresh last-known
        // fix within maxAccuracy.
        Location bestLoc = result[0] != null ? result[0] : (result[1] != null ? result[1] : getLastAccurateLocation(maxAccuracy, minLocationTimeMs));

        // When storing is allowed, a new fix replaces the stored one; without a new fix, the
        // stored one is returned.
        if (NetworkUtils.isLocationAllowed(context)) {
            if (bestLoc != null) {
                GeoUtils.storeLocation(context, bestLoc);
            } else {
                bestLoc = GeoUtils.getStoredLocation(context);
                if (bestLoc != null) {
                    return bestLoc;
                }
            }
        }

        return bestLoc;
    }

}
