package com.lanvano.beatport.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Static helpers for location, geocoding, distance and locale formatting; getCurrentLocation may
 * block up to timeoutMillis while a single update is requested.
 */
public class GeoLocationUtils {
    private static final String tag = GeoLocationUtils.class.getSimpleName();

    /**
     * Used both as the wait for a single location update and as the GPS time-to-first-fix limit,
     * so changing it moves both thresholds.
     */
    private static final int timeoutMillis = 15000;

    /**
     * Fetch the current location. Order of precedence for source of current location data:
     * <ol>
     *  <li>Last known location of the best provider, enabled or not</li>
     *  <li>Last known location of the best enabled provider, if the first one is disabled</li>
     *  <li>A single location update requested from the best enabled provider</li>
     * </ol>
     * @param context my context
     * @return me.getCurrentLocation(), or null.
     */
    public static Location getCurrentLocation(Context context) {
            Location currentLocation = null;

            if (GeoLocationUtils.doesUserHavePermission(context)) {
                // Let system choose a provider
                LocationManager locationManager = (LocationManager)
                        context.getSystemService(Context.LOCATION_SERVICE);

                // Try the current best location service first, enabled or not
                Criteria criteria = buildCriteria();
                // Passing false lets a disabled provider be chosen, so its cached last fix can
                // still be used without turning it on.
                String enabledLocationService = locationManager.getBestProvider(criteria, false);
                currentLocation = lastKnownLocation(locationManager, enabledLocationService);

                // If that service is disabled, try the current best enabled location service
                if (currentLocation == null &&
                        !locationManager.isProviderEnabled(enabledLocationService)) {
                    // Only reached when the first provider is disabled; if it is enabled and
                    // merely has no fix, the code goes straight to a live request.
                    currentLocation = lastKnownLocation(locationManager,
                            locationManager.getBestProvider(criteria, true));
                }

                // If we still don't have a location, request one
                if (currentLocation == null) {
                    // Blocks the calling thread until a fix arrives or the timeout fires, so this
                    // should not be called on the main thread.
                    currentLocation = requestSingleLocation(context);
                }
            } else {
                Log.d(tag, "User did not grant location permission");
            }

        return currentLocation;
    }

    /**
     * Retrieve the last known location
     * @param locationManager location manager
     * @param provider location provider to query
     * @return last location known by this location manager
     */
    private static Location lastKnownLocation(LocationManager locationManager, String provider) {
        Location location = null;
        // getBestProvider can return null when no provider matches, so that is checked before
        // querying.
        if (provider == null || provider.isEmpty()) {
            Log.w(tag, "Null location provider");
        } else {
            try {
                location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    Log.d(tag, "Unable to retrieve last known location from " + provider + " provider");
                } else {
                    Log.d(tag, "Retrieved last known location from " + provider + " provider: " +
                            location.getLatitude() + ", " + location.getLongitude());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(tag, "Exception retrieving last location from " + provider + " provider: " + e.getMessage());
            }
        }
        return location;
    }

    /**
     * Helper which uses GeoLocationUtils.getCurrentLocation to obtain a location, then uses that
     * location to obtain an address.
     * @param context my context
     * @return address nearest to getCurrentLocation(), or null.
     */
    public static Address getAddressFromCurrentLocation(Context context) {
        return getAddressFromLocation(context, getCurrentLocation(context));
    }

    /**
     * Obtain the best address from an arbitrary location - sorts through several addresses to try
     * to find one with a valid city/state. Does NOT attempt to request updated location.
     * @param context my context
     * @param location location for which to query an address
     * @return address nearest to this location.
     */
    public static Address getAddressFromLocation(Context context, Location location) {
        Address address = null;

        if (location == null) {
            Log.w(tag, "Can't retrieve address from null location");
        } else {
            if (!Geocoder.isPresent()) {
                Log.w(tag, "Can't retrieve address without Geocoder");
            } else {
                try {
                    // try to find an address that actually has a city, the first address may not have one
                    Geocoder geocoder = new Geocoder(context);
                    // Asks for up to 5 candidates so pickBestAddress has a chance to find one with
                    // a locality.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
                    address = addresses == null ? null : pickBestAddress(addresses);

                    if (address == null) {
                        Log.d(tag,"No address found for " + location.getLatitude() + ", " + location.getLongitude());
                    }
                } catch (IOException e) {
                    Log.w(tag, "Exception retrieving address: " + e.getMessage());
                }
            }
        }

        return address;
    }

    /**
     * Returns the first address with a non-empty locality, else the first address, else null for
     * an empty list. The list must not be null.
     */
    private static Address pickBestAddress(List<Address> addresses){
        Address bestAddress = null;
        if(!addresses.isEmpty())
        {
            Iterator<Address> iter = addresses.iterator();
            while (iter.hasNext())
            {
                Address curAddress = iter.next();
                if (curAddress.getLocality() != null && curAddress.getLocality().length() > 0){
                    bestAddress = curAddress;
                    break;
                }
            }
            // No candidate had a city, so fall back to the first result, which may lack a
            // locality.
            if(bestAddress == null)
            {
                bestAddress = addresses.get(0);
            }

            return bestAddress;
        }
        else return null;

    }

    /**
     * Helper method to make an integrated call to getAddresses and pickBestAddress.
     * @param context my context
     * @param name location name for which to query an address
     * @return address nearest to this name
     */
    public static Address getAddressFromLocationName(Context context, String name) {
        // An empty or null name yields an empty list, so this returns null in that case.
        List<Address> addresses = getAddressesFromLocationName(context, name, 5);
        return pickBestAddress(addresses);
    }

    /**
     * Get a list of addresses from a location name.
     * @param context my context
     * @param name location name for which to query addresses
     * @param maxResults maximum number of results to retrieve
     * @return up to maxResults addresses nearest to this name.
     */
    public static List<Address> getAddressesFromLocationName(Context context, String name, int maxResults) {
        // Starts as an empty list so callers never get null when the name is empty, the Geocoder
        // is missing or the lookup throws.
        List<Address> addresses = new ArrayList<>();

        if (name != null && name.length() > 0 && Geocoder.isPresent()) {
            try {
                Geocoder geocoder = new Geocoder(context);
                List<Address> found = geocoder.getFromLocationName(name, maxResults);
                if (found != null) {
                    addresses = found;
                }

                if (addresses.isEmpty()) {
                    Log.d(tag,"No address found for " + name);
                }
            } catch (IOException e) {
                Log.w(tag, "Exception retrieving address: " + e.getMessage());
            }
        }

        return addresses;
    }

    /**
     * Utility method to get the city and state from an Address in a consistent format.
     * @param address address to parse
     * @return city and state "city, state" if address is not null and has a locality, otherwise null.
     */
    public static String getCityStateStringFromAddress(Address address) {
        String location = null;
        // An empty locality still passes this check and gives "" or ", state".
        if (address == null || address.getLocality() == null) {
            Log.w(tag, "No locality in address, or address was null");
        } else {
            location = address.getLocality();
            if (address.getAdminArea() != null) {
                location += ", " + address.getAdminArea();
            }
        }

        return location;
    }


    /**
     * Get the distance between a location and my current location.
     * @param context my context
     * @param targetLatitude target location latitude
     * @param targetLongitude target location longitude
     * @return distance in meters
     */
    @SuppressWarnings("unused")
    public static float getDistanceFromCurrentLocation(Context context, double targetLatitude, double targetLongitude) {

        // Returns 0 when no location is available, which looks the same as being at the target.
        float distance = 0;
        Location myLocation = getCurrentLocation(context);
        if(myLocation != null){
            distance = GeoLocationUtils.getDistance(
                    myLocation.getLatitude(),
                    myLocation.getLongitude(), targetLatitude, targetLongitude);
        }
        return distance;
    }

    /**
     * Get distance between an address and a latitude/longitude, by querying the address for its
     * coordinates and calling getDistance.
     * @param context my context
     * @param addressString query string for address, e.g. "Portland, OR" or "Venice, Italy"
     * @param targetLatitude target location latitude
     * @param targetLongitude target location longitude
     * @return distance in meters
     */
    @SuppressWarnings("unused")
    public static float getDistanceFromLocation(Context context, String addressString, double targetLatitude, double targetLongitude) {
        Address address = getAddressFromLocationName(context, addressString);
        return getDistanceFromAddress(address, targetLatitude, targetLongitude);
    }

    public static float getDistanceFromAddress(Address address, double targetLatitude, double targetLongitude) {
        // 0 is also returned when the address or its coordinates are missing.
        float distance = 0;
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            distance = getDistance(address.getLatitude(), address.getLongitude(),
                    targetLatitude, targetLongitude);
        }
        return distance;
    }

    /**
     * Wrapper for Location.distanceBetween
     * @param startLatitude starting location latitude
     * @param startLongitude starting location longitude
     * @param targetLatitude target location latitude
     * @param targetLongitude target location longitude
     * @return distance in meters
     */
    public static float getDistance(double startLatitude, double startLongitude, double targetLatitude, double targetLongitude) {
        // distanceBetween writes the distance into results[0]; it may also fill bearings when the
        // array is longer.
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, targetLatitude, targetLongitude, results);
        return results[0];
    }

    /**
     * Checks user's current permissions for location access
     * @param context my context
     * @return true if user has given one of ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION
     */
    public static boolean doesUserHavePermission(Context context) {
        int permissionCoarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionFine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        // Either permission is enough; coarse alone limits which providers can return a fix.
        return permissionCoarse == PackageManager.PERMISSION_GRANTED || permissionFine == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Utility method for converting distance in meters to miles (float)
     * @param meters distance in meters
     * @return distance in miles
     */
    public static float getMilesFromMeters (float meters) {
       // Example: 5000 m / 1000 = 5 km, times 0.621371 is about 3.11 miles.
       return meters/1000 * 0.621371f; // km * (miles/km)

    }

    /**
     * Utility method for translating distance in meters to appropriate distance string for locality
     * @param context my context
     * @param meters distance in meters
     * @return distance string "mi" for en_US otherwise "km"
     */
    public static String getDistanceStringForLocale(Context context, float meters) {
        String distance;
        // Only the exact en_US locale gets miles; en_GB and others show km.
        if(Locale.getDefault().equals(Locale.US)){
            distance = String.format("%.1f", getMilesFromMeters(meters)) + " " + context.getString(R.string.miles);
        } else distance = String.format("%.1f", meters/1000) + " " + context.getString(R.string.km);
        return distance;
    }


    /**
     * Runs on its own executor thread, which gets its own Looper so the location callbacks and
     * timeout are delivered there.
     */
    static class LocationFetcher implements Callable {
        int timeoutMillis;
        Location result;
        Context context;
        LocationManager locationManager;
        LocationListener listener;
        GpsStatus.Listener gpsListener;

        @Override
        public Object call() throws Exception {
            return locate();
        }

        public LocationFetcher(Context context, int timeoutMillis) {
            this.context = context;
            this.timeoutMillis = timeoutMillis;
            locationManager = (LocationManager)
                    this.context.getSystemService(Context.LOCATION_SERVICE);
        }

        public Location locate() throws Exception {
            Location location;

            Criteria criteria = buildCriteria();
            String bestProvider = locationManager.getBestProvider(criteria, true);

            if (bestProvider == null || bestProvider.isEmpty()) {
                Log.w(tag, "Null location provider");
                location = null;
            } else {
                Log.d(tag, "Selected provider: " + bestProvider);

                // Must come before new Handler() and Looper.myLooper() below, which need a Looper
                // on this thread. Looper.prepare throws if the thread already has one, so each
                // fetcher needs a fresh thread.
                Looper.prepare();

                listener = new LocationListener() {

                    @Override
                    public void onLocationChanged(Location incomingLocation) {
                        result = incomingLocation;
                        Log.d(tag, "Location change: " +
                                incomingLocation.getLatitude() + ", " +
                                incomingLocation.getLongitude());
                        // Quits the looper, so Looper.loop() returns and locate() reads result.
                        stopUpdates();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.d(tag, "Status change:"  + provider + " " + status + " " + extras);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.d(tag, "Provider enabled: " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.d(tag, "Provider disabled: " + provider);
                    }
                };

                if (bestProvider.equals(LocationManager.GPS_PROVIDER)) {
                    gpsListener = new GpsStatus.Listener() {
                        int count = 0;

                        @Override
                        public void onGpsStatusChanged(int event) {
                            GpsStatus status = locationManager.getGpsStatus(null);

                            int satelliteCount = 0, almanacCount = 0, fixCount = 0;
                            count++;

                            for (GpsSatellite satellite : status.getSatellites()) {
                                if (satellite.getSnr() > 0.0) {
                                    satelliteCount++;
                                }

                                if (satellite.hasEphemeris() && satellite.hasAlmanac()) {
                                    almanacCount++;
                                }

                                if (satellite.usedInFix()) {
                                    fixCount++;
                                }
                            }

                            Log.d(tag, "GPS update: receiving " +
                                    satelliteCount + " signals, loaded " + almanacCount + " almanacs, " +
                                    "used " + fixCount + " satellites for fix, " +
                                    "expected fix in " + status.getTimeToFirstFix() + " ms");

                            // Waits for more than 5 status events before judging, since early
                            // reports may show no satellites yet.
                            if (count > 5) {
                                // Gives up when the reported time to first fix is longer than the
                                // timeout.
                                if (status.getTimeToFirstFix() > GeoLocationUtils.timeoutMillis) {
                                    Log.w(tag, "Aborting location request - " +
                                            "expected delay is too long");
                                    stopUpdates();
                                } else if (satelliteCount == 0) {
                                    Log.w(tag, "Aborting location request - " +
                                            "no satellite coverage");
                                    stopUpdates();
                                }
                            }
                        }
                    };

                    locationManager.addGpsStatusListener(gpsListener);
                }

                // Timeout fallback: if no fix has arrived by then, stop the updates so
                // Looper.loop() returns null instead of blocking forever.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Log.d(tag, "Timeout requesting location update");

                            stopUpdates();
                        }
                    }
                }, timeoutMillis);

                Log.d(tag, "Starting request looper");

                // Callbacks are delivered on this thread's looper, so they run only once
                // Looper.loop() starts.
                locationManager.requestSingleUpdate(bestProvider, listener, Looper.myLooper());

                // Blocks here until stopUpdates() quits the looper.
                Looper.loop();

                location = result;
            }

            return location;
        }

        /**
         * Removes both listeners before quitting the looper so no callbacks are left on the dead
         * thread. It must run on the fetcher thread, because it quits myLooper().
         */
        private void stopUpdates() {
            locationManager.removeUpdates(listener);
            if (gpsListener != null) {
                locationManager.removeGpsStatusListener(gpsListener);
            }
            Looper.myLooper().quit();
        }
    }

    /**
     * Helper method to build a standard Criteria (for best provider)
     * @return Criteria object.
     */
    private static Criteria buildCriteria() {
        Criteria criteria = new Criteria();

        // Coarse, low-power criteria favor network location over GPS when both qualify.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }


    /**
     * Requests a single location update on a background thread and waits for its result.
     */
    private static Location requestSingleLocation(Context context) {
        // A new single-thread executor is created on each call, so every fetch gets a thread
        // without a Looper.
        Future future = Executors.newSingleThreadExecutor().submit(new LocationFetcher(context, timeoutMillis));
        Location location = null;

        try {
            Log.d(tag, "Waiting for location update");

            // Blocks with no own timeout; it relies on the fetcher's delayed stop to finish.
            location = (Location) future.get();

            Log.d(tag, "Finished location update");
        } catch (InterruptedException | ExecutionException e) {
            Log.w(tag, "Error requesting location:" + e);
        }

        return location;

    }
}
