/*
 * Finds shows near a place and pairs them with a display name for that place. load picks its
 * source in order: a non-empty search term, else the location passed in, else the device's current
 * location looked up on the spot. It fetches the events through a future and waits on it, and
 * fills each event's distance when a location is known. It names the place by the search term or
 * by a city/state string from the location's address. Failures map to
 * CANT_DETERMINE_LOCATION_ERROR when there is no source, and to SERVER_REFUSED_TO_PROVIDE_RESULTS
 * for wrapped network codes from 400 to 500.
 */
package com.lanvano.beatport.loaders;

import android.location.Address;
import android.location.Location;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.utils.GeoLocationUtils;
import com.lanvano.beatport.utils.MathUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowsByLocationLoader extends ApiAsyncLoader<ShowsByLocationLoader.Result> {
    private static final String TAG = ShowsByLocationLoader.class.getSimpleName();
    /**
     * Set when there is no search term, no given location, and the current location lookup returns
     * null.
     */
    public static int CANT_DETERMINE_LOCATION_ERROR = 1;
    /**
     * Set when the fetch fails with a NetworkException whose code lies between 400 and 500
     * inclusive.
     */
    public static int SERVER_REFUSED_TO_PROVIDE_RESULTS = 2;

    /**
     * A non-static inner class, so each instance is tied to a loader instance; it holds the events
     * and the name shown for their place.
     */
    public class Result {
        public EventCollection collection;
        public String locationName;
    }

    private final BeatportApplication application;
    private final String searchTerm;
    private final Float radius;
    /**
     * Not final, because load may replace a null location with the device's current one, and that
     * value stays for later loads.
     */
    private Location location;

    public ShowsByLocationLoader(LocationLoaderParams locationLoaderParams, BeatportApplication application) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.application = application;
        this.searchTerm = locationLoaderParams.getSearchTerm();
        this.radius = locationLoaderParams.getRadius();
        this.location = locationLoaderParams.getLocation();
    }

    @Override
    protected LoaderResult<Result> load(boolean refresh) {
        LoaderResult<Result> result = new LoaderResult<Result>();

        // A new cached thread pool is created for each load and runs the fetch future.
        ExecutorService executorService = Executors.newCachedThreadPool();

        try {
            boolean useCurrentLocation = location != null;
            boolean useSearchTerm = (searchTerm != null) && !searchTerm.isEmpty();


            // The current location is looked up only when neither a location nor a term was given;
            // if the lookup returns null, the error branch below is taken.
            if (!useCurrentLocation && !useSearchTerm) {
                location = GeoLocationUtils.getCurrentLocation(application);
                useCurrentLocation = location != null;
            }

            EventCollection collection = null;

            // A search term wins over a location, and get() blocks until the future completes,
            // wrapping any failure in an ExecutionException.
            if (useSearchTerm) {
                // Don't add currentLocation even if determined here
                collection = application.getNetworkManager().getShowsForLocationFuture(searchTerm, radius, null, refresh, executorService).get();
            } else if (useCurrentLocation) {
                collection = application.getNetworkManager().getShowsForLatLongFuture(location.getLatitude(), location.getLongitude(),
                        radius, null, refresh, executorService).get();
            } else {
                result.errorCode = CANT_DETERMINE_LOCATION_ERROR;
            }

            if (collection != null) {
                // TODO: We might want to move this logic to the model class
                if (useCurrentLocation) {
                    for (Event event : collection.getItems()) {
                        // Events whose venue lacks either coordinate keep whatever distance they
                        // already had.
                        if (event.venue != null && event.venue.latitude != null && !event.venue.latitude.isEmpty() &&
                                event.venue.longitude != null && !event.venue.longitude.isEmpty()) {
                            // Venue coordinates are stored as strings and parsed here; a
                            // non-numeric value throws NumberFormatException, which the catch
                            // below logs, discarding the whole result.
                            event.distance = GeoLocationUtils.getDistance(location.getLatitude(),
                                    location.getLongitude(),
                                    Float.valueOf(event.venue.latitude),
                                    Float.valueOf(event.venue.longitude));
                        }
                    }
                }
            }

            String locationName = null;
            // The search term is used as typed; otherwise the location's address is reduced to a
            // city/state string.
            if (useSearchTerm) {
                locationName = searchTerm;
            } else if (useCurrentLocation) {
                Address address = GeoLocationUtils.getAddressFromLocation(application, location);
                locationName = GeoLocationUtils.getCityStateStringFromAddress(address);
            }

            // Without a collection the value stays null, so errorCode alone tells the caller why.
            if (collection != null) {
                Result resultValue = new Result();
                resultValue.collection = collection;
                resultValue.locationName = locationName;

                result.value = resultValue;
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception retrieving shows by location: " + e.getMessage());

            // get() wraps failures from the future, so the NetworkException is looked for as the
            // cause; a code of 404, for example, maps to SERVER_REFUSED_TO_PROVIDE_RESULTS, while
            // other failures leave errorCode unchanged.
            if (e.getCause() instanceof NetworkException &&
                    MathUtils.inRangeInclusive(((NetworkException) e.getCause()).code, 400.0, 500.0)) {
                result.errorCode = SERVER_REFUSED_TO_PROVIDE_RESULTS;
            }
        }

        return result;
    }
}
