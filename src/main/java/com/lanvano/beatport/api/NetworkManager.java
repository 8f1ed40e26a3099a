/*
 * Wraps the app's REST calls in one facade: each method fills in a BeatportApi.ApiCall builder
 * (URL, auth type, body, cache use) and turns the response into model objects or simple booleans.
 * Every request starts from newApiCall or newApiCallNoAuth, which share the injected OkHttpClient,
 * AccessManager and disk cache. Bulk reads fan out on executors, with one request per id or per
 * list, and then stitch the results back into collections in the order of the requested keys.
 * Landing pages are also kept in memory, keyed by access token or endpoint, with fetch times used
 * for hourly and daily staleness checks. Login and token refresh post to the OAuth token endpoint
 * with HTTP Basic client credentials and return an AccessConfig.
 */
package com.lanvano.beatport.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.Gson;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.GeoLocation;
import com.lanvano.beatport.models.Heart;
import com.lanvano.beatport.models.HeartingResult;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.SearchResults;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.Sponsor;
import com.lanvano.beatport.models.Stream;
import com.lanvano.beatport.models.StreamEvent;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.BrandCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.HeartStatusCollection;
import com.lanvano.beatport.models.collections.IdCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.Playlist;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.SoundListMetadata;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;
import com.lanvano.beatport.models.collections.metadata.PagedMetadata;
import com.lanvano.beatport.models.collections.metadata.PlaylistMetadata;
import com.lanvano.beatport.models.error.AccessConfigError;
import com.lanvano.beatport.models.error.PatchAccountError;
import com.lanvano.beatport.models.error.PlaylistError;
import com.lanvano.beatport.utils.DateUtils;
import com.lanvano.beatport.utils.MathUtils;
import com.lanvano.beatport.utils.NetworkUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds no per-request state; the only mutable state is the two landing-page maps, which
 * getMusicLandingPage and getShowsLandingPage read and write together.
 */
public class NetworkManager {
    private static final String logTag = NetworkManager.class.getSimpleName();

    public static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Shared by the music page (keyed by access token) and the shows page (keyed by its endpoint
     * URL), so the two kinds of key live in the same map.
     */
    HashMap<String, LandingPageModel> landingPageCache = new HashMap<>();
    /**
     * Holds the time of the last network fetch for each key in landingPageCache; loads forced from
     * the disk cache leave it untouched, so a missing entry here means the page is stale.
     */
    HashMap<String, Calendar> landingPageFetchTimes = new HashMap<>();

    /**
     * Together with clientSecret, becomes the HTTP Basic Authorization header in basicAuthHeader,
     * which is sent only with OAuth token requests.
     */
    private static String clientId = "YOUR_CLIENT_ID";
    private static String clientSecret = "YOUR_CLIENT_SECRET";
    /**
     * These four collaborators are fixed at construction and handed to every ApiCall built by
     * newApiCall and newApiCallNoAuth.
     */
    private final AccessManager accessManager;
    private final OkHttpClient httpClient;
    private final BeatportDiskLruCache diskCache;
    private final Context context;

    public NetworkManager(Context context, AccessManager accessManager, OkHttpClient httpClient, BeatportDiskLruCache diskCache) {
        this.accessManager = accessManager;
        this.httpClient = httpClient;
        this.diskCache = diskCache;
        this.context = context;
    }

    /**
     * Returns true in three cases: there is no previous fetch, the day-of-month differs from now,
     * or more than 3,600,000 ms have passed. For example, a fetch at 10:00 checked at 11:30 on the
     * same day gives 5,400 s, which is over one hour, so the page is stale.
     */
    private boolean isLandingPageStale(Calendar landingPageFetchTime, Calendar now) {
        boolean isLandingPageStale = false;
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        long currentTime = now.getTimeInMillis();
        // A null fetch time is what getMusicLandingPage and getShowsLandingPage pass after a
        // cache-only load or before any load.
        if (landingPageFetchTime == null) {
            Log.v(logTag, "No data loaded - landing page needs to be refreshed");
            isLandingPageStale = true;
        } else {
            int previousDay = landingPageFetchTime.get(Calendar.DAY_OF_MONTH);
            long previousDayTimeMillis = landingPageFetchTime.getTimeInMillis();
            Log.v(logTag, "Checking freshness for landing page: Previous day: " + previousDay
                    + ", current day: " + currentDay + ", " + ((currentTime - previousDayTimeMillis) / 1000) + " seconds ago");
            // Only the day-of-month field is compared, so the check does not look at month or
            // year.
            if (currentDay != previousDay) {
                Log.v(logTag, "Data isn't from today - landing page needs to be refreshed");
                isLandingPageStale = true;
            } else if ((currentTime - previousDayTimeMillis) > (1000 * 60 * 60)) {
                Log.v(logTag, "Data is over 1 hour old - landing page needs to be refreshed");
                isLandingPageStale = true;
            }
        }
        return isLandingPageStale;
    }

    /**
     * Reloads through LandingPageStitcherApiX when nothing is cached for this token, or when the
     * cached page is stale and the caller allowed the network. With fromCache true and a page
     * already held, the held page is returned even if it is stale.
     */
    public LandingPageModel getMusicLandingPage(boolean fromCache, NetworkMonitor monitor, String accessToken)
            throws AccessManager.AccessException, IOException, ExecutionException, InterruptedException, NetworkException {

        Calendar now = Calendar.getInstance();
        // The staleness check runs before the cache test so that one Calendar "now" serves both
        // the check and the new fetch time.
        boolean isLandingPageStale = isLandingPageStale(landingPageFetchTimes.get(accessToken), now);
        // Example: a cache-only load puts a page in the map but records no time, so the next call
        // with fromCache false finds a null time, sees the page as stale and fetches again.
        if (!landingPageCache.containsKey(accessToken) || (isLandingPageStale && !fromCache)) {
            Log.d(logTag, "Refresh music landing page" + (fromCache ? " from cache" : ""));
            LandingPageModel newLandingPage = LandingPageStitcherApiX.getLandingPage(this, accessToken, fromCache, monitor);
            landingPageCache.put(accessToken, newLandingPage);

            // only update the fetch time when the data was not loaded from the disk cache
            if (!fromCache) {
                landingPageFetchTimes.put(accessToken, now);
            }
        } else {
            Log.v(logTag, "Using cached data for music landing page");
        }

        return landingPageCache.get(accessToken);
    }

    /**
     * Works like getMusicLandingPage, but it is keyed by the shows endpoint URL rather than an
     * access token, and it builds the page with LandingPageStitcher.
     */
    public LandingPageModel getShowsLandingPage(boolean fromCache, NetworkMonitor monitor)
            throws InterruptedException, ExecutionException, AccessManager.AccessException, IOException, NetworkException {
        // The endpoint string serves both as the request target and as the key in landingPageCache
        // and landingPageFetchTimes.
        String showsLandingPage = BeatportApi.Endpoints.getShowsLandingPage(context);

        Calendar now = Calendar.getInstance();
        boolean isLandingPageStale = isLandingPageStale(landingPageFetchTimes.get(showsLandingPage), now);
        if (!landingPageCache.containsKey(showsLandingPage) || (isLandingPageStale && !fromCache)) {
            Log.d(logTag, "Refresh shows landing page" + (fromCache ? " from cache" : ""));
            LandingPageModel newLandingPage = LandingPageStitcher.getLandingPage(this, showsLandingPage, fromCache, monitor);
            landingPageCache.put(showsLandingPage, newLandingPage);

            // only update the fetch time when the data was not loaded from the disk cache
            if (!fromCache) {
                landingPageFetchTimes.put(showsLandingPage, now);
            }
        } else {
            Log.v(logTag, "Using cached data for shows landing page");
        }

        return landingPageCache.get(showsLandingPage);
    }

    /**
     * Fetches the list of section collections that make up a landing page, using landing-page
     * auth. The URL is absolute because omitBaseUrl is set.
     */
    public List<BeatportCollection> getLandingPageSkeleton(String url, NetworkMonitor monitor, boolean fromCache)
            throws IOException, NetworkException, AccessManager.AccessException {
        BeatportCollection[] collections = newApiCall()
                .authType(BeatportApi.AuthType.LandingPageAuth)
                .networkActivityManager(monitor)
                .forceResponseFromCache(fromCache)
                .omitBaseUrl(true)
                .relativeUrl(url)
                .performApiCall(BeatportCollection[].class);

        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add to it
        // or remove from it.
        return Arrays.asList(collections);
    }

    /**
     * Sends a HEAD request to the absolute URL and reports only whether the response status is
     * successful. Any IOException, AccessException or NetworkException is printed and yields
     * false.
     */
    public boolean isEndpointAccessible(boolean fromCache, NetworkMonitor monitor, String url) {
        boolean isEndpointValid = false;
        try {
            isEndpointValid = newApiCall()
                    .relativeUrl(url)
                    .omitBaseUrl(true)
                    .requestType(BeatportApi.RequestType.HEAD)
                    .networkActivityManager(monitor)
                    .forceResponseFromCache(fromCache)
                    .performApiCall().isSuccessful();
        } catch (IOException | AccessManager.AccessException | NetworkException e) {
            e.printStackTrace();
        }
        return isEndpointValid;
    }

    /**
     * Use this method when you need to map many object ids to their objects.
     * Will asynchronously fetch all items and put them into a map, skipping
     * any items that failed to be retrieved.
     * <p>
     * The returned Future will contain a completely filled map when .get() returns.
     *
     * @param fromCache use true to fetch items from cache
     * @param monitor   observer that handles network requests
     * @param ids       ids of BeatportTypedObjects you need to fetch
     * @return future filled will completely filled map when .get() is called.
     */
    public Future<Map<String, Sound>> getSoundMapFuture(final boolean fromCache, final NetworkMonitor monitor,
                                                        ExecutorService executorService, final List<String> ids) {
        return getObjectMapFuture(fromCache, monitor, executorService, ids, Sound.class);
    }

    /**
     * This method and the Event, Label and Brand variants below differ only in the class passed to
     * getObjectMapFuture, which picks both the URL prefix and the type the JSON is parsed into.
     */
    public Future<Map<String, Artist>> getArtistMapFuture(final boolean fromCache, final NetworkMonitor monitor,
                                                          ExecutorService executorService, final List<String> ids) {
        return getObjectMapFuture(fromCache, monitor, executorService, ids, Artist.class);
    }

    public Future<Map<String, Event>> getEventMapFuture(final boolean fromCache, final NetworkMonitor monitor,
                                                        ExecutorService executorService, final List<String> ids) {
        return getObjectMapFuture(fromCache, monitor, executorService, ids, Event.class);
    }

    public Future<Map<String, Label>> getLabelMapFuture(final boolean fromCache, final NetworkMonitor monitor,
                                                        ExecutorService executorService, final List<String> ids) {
        return getObjectMapFuture(fromCache, monitor, executorService, ids, Label.class);
    }

    public Future<Map<String, Brand>> getBrandMapFuture(final boolean fromCache, final NetworkMonitor monitor,
                                                        ExecutorService executorService, final List<String> ids) {
        return getObjectMapFuture(fromCache, monitor, executorService, ids, Brand.class);
    }

    /**
     * When exactDay is true the date goes in a "starts" filter, otherwise in "gte". The time is
     * moved to local midnight and sent in the DateUtils API format the other event queries use.
     */
    public Future<EventCollection> getShowsForDateFuture(Date date, Boolean exactDay, NetworkMonitor monitor, boolean fromCache,
                                                         ExecutorService executor)
            throws AccessManager.AccessException, IOException, NetworkException {
        // A Boolean argument of null would fail on unboxing here, so callers must pass true or
        // false.
        String filterKey = exactDay ? "starts" : "gte";
        Uri.Builder builder = new Uri.Builder().path("/events");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        builder.appendQueryParameter(filterKey, DateUtils.getApiStringFromDate(calendar.getTime()));
        return newApiCall()
                .relativeUrl(builder.build().toString())
                .networkActivityManager(monitor)
                .forceResponseFromCache(fromCache)
                .performApiCallFuture(executor, EventCollection.class);
    }

    /**
     * Builds its query with createShowsByLatLongRelativeUrl, so results start at the beginning of
     * the current hour and are sorted by start time. A null maxMiles leaves out the distance
     * filter.
     */
    public Future<EventCollection> getShowsForLatLongFuture(double latitude, double longitude, Float maxMiles, NetworkMonitor monitor, boolean fromCache,
                                                            ExecutorService executorService) {
        String url = createShowsByLatLongRelativeUrl(latitude, longitude, maxMiles);
        return newApiCall()
                .relativeUrl(url)
                .networkActivityManager(monitor)
                .forceResponseFromCache(fromCache)
                .performApiCallFuture(executorService, EventCollection.class);
    }

    /**
     * Same query shape as the lat/long variant, but it uses a free-text location. A null or empty
     * location leaves out the location filter.
     */
    public Future<EventCollection> getShowsForLocationFuture(String location, Float maxMiles, NetworkMonitor monitor, boolean fromCache, ExecutorService executorService) {
        String url = createShowsByLocationRelativeUrl(location, maxMiles);
        return newApiCall()
                .relativeUrl(url)
                .networkActivityManager(monitor)
                .forceResponseFromCache(fromCache)
                .performApiCallFuture(executorService, EventCollection.class);
    }

    /**
     * Spreads totalCount evenly over the artists, with one popular-sounds request per artist, all
     * run in parallel. The sounds are merged in artist order into one collection with the id
     * "sounds for artists". A null list returns null, and an empty list makes no request and
     * returns an empty collection.
     */
    public SoundCollection getSoundsForArtists(List<Artist> artists, int totalCount, int page, boolean fromCache)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        SoundCollection soundCollection = null;
        if (artists == null) {
            return soundCollection;
        }
        // Rounds up, so the total can go above totalCount. For example, 20 sounds for 3 artists
        // gives ceil(6.67) = 7 per artist, and up to 21 sounds in all.
        int soundsPerArtist = (int) Math.ceil((float) totalCount / artists.size());
        // A private pool is used for this call only and shut down after every future has been
        // read.
        ExecutorService executor = Executors.newCachedThreadPool();
        List<Future<SoundCollection>> soundFutureList = new ArrayList<Future<SoundCollection>>(artists.size());
        for (Artist artist : artists) {
            String relativeUrl = createArtistSoundsRelativeUrl(artist.username, soundsPerArtist, 0);
            Future<SoundCollection> soundCollectionFuture = newApiCall()
                    .relativeUrl(relativeUrl)
                    .forceResponseFromCache(fromCache)
                    .performApiCallFuture(executor, SoundCollection.class);
            soundFutureList.add(soundCollectionFuture);
        }
        List<Sound> soundList = new ArrayList<Sound>();
        // Waits on the futures in artist order, so the merged list keeps the order of the artists.
        // An ExecutionException from any artist request is thrown to the caller, and no partial
        // collection is returned.
        for (Future<SoundCollection> future : soundFutureList) {
            soundList.addAll(future.get().getItems());
        }
        executor.shutdown();
        CollectionMetadata collectionMetadata = new PlaylistMetadata();
        collectionMetadata.id = "sounds for artists";
        soundCollection = new SoundCollection(collectionMetadata);
        soundCollection.setItems(soundList);
        return soundCollection;
    }

    /**
     * Builds an absolute search URL with the query, the type filter and a fixed page size of 10,
     * and sends it with search-specific auth.
     */
    public SearchResults getSearchResults(boolean fromCache, String searchQ, BeatportApi.SearchResultFilter resultFilter, NetworkMonitor monitor)
            throws AccessManager.AccessException, IOException, NetworkException {
        Uri.Builder uri = new Uri.Builder().encodedPath(BeatportApi.getBaseSearchUrl(context));
        uri.appendQueryParameter("q", searchQ);
        uri.appendQueryParameter("type", resultFilter.typeString);
        uri.appendQueryParameter("page_size", String.valueOf(10));
        return newApiCall()
                .authType(BeatportApi.AuthType.SearchAuth)
                .relativeUrl(uri.build().toString())
                .forceResponseFromCache(fromCache)
                .omitBaseUrl(true)
                .networkActivityManager(monitor)
                .performApiCall(SearchResults.class);
    }

    /**
     * Walks paged heart results from startPage onward, following each page's next link until there
     * is no next page or at least total_count hearts are collected. It returns them as one
     * collection whose metadata has the first page URL and the last seen next link.
     */
    public <T extends BeatportTypedObject> HeartStatusCollection getHeartStatusCollection(
            String username, boolean isCurrentUser, boolean hearted, Class<T> hearted_type, int total_count, int startPage, Date modifiedSince)
            throws IOException, NetworkException, AccessManager.AccessException {
        // Caps the page size at DEFAULT_PAGE_SIZE. A total_count of 0 gives a page size of 0, the
        // loop below never runs, and an empty collection with a null next link comes back.
        int pageSize = Math.min(NetworkManager.DEFAULT_PAGE_SIZE, total_count);
        Uri.Builder uri = this.buildHeartsQuery(username, hearted, modifiedSince, hearted_type).appendQueryParameter("page_size", String.valueOf(pageSize))
                .appendQueryParameter("page", String.valueOf(startPage));
        String next = BeatportApi.getBaseUrl(context) + uri.build().toString();

        List<Heart> aggregatedHeartKeys = new ArrayList<>();
        // next page url of the last loaded page, null if no page was loaded
        String nextPageUrl = null;
        // The count is checked only between pages, so the result can pass total_count by up to one
        // page. For example, a total of 45 fetches three pages of 20 and returns 60 hearts.
        while (next != null && aggregatedHeartKeys.size() < total_count) {
            HeartStatusCollection hearts = newApiCall()
                    .omitBaseUrl(true)
                    .relativeUrl(next)
                    .forceResponseFromCache(isCurrentUser)
                    .fromCacheTime(0)
                    .performApiCall(HeartStatusCollection.class);

            // Assumes heart pages always carry PagedMetadata. A different metadata type would fail
            // this cast with a ClassCastException.
            PagedMetadata pagedMetadata = (PagedMetadata) hearts.getMetadata();
            next = pagedMetadata.next;
            nextPageUrl = next;
            for (Heart heart : hearts.getItems()) {
                aggregatedHeartKeys.add(heart);
            }
        }
        // Fresh metadata replaces the per-page metadata, so a caller can continue from next, or
        // reload from url, which is the first requested page.
        PagedMetadata pagedMetadata = new PagedMetadata();
        pagedMetadata.next = nextPageUrl;
        pagedMetadata.url = BeatportApi.getBaseUrl(context) + uri.build().toString();
        HeartStatusCollection collection = new HeartStatusCollection();
        collection.setMetadata(pagedMetadata);
        collection.setItems(aggregatedHeartKeys);
        return collection;
    }

    /**
     * This method and the other getHearted…Future methods below only move the blocking getHearted…
     * call onto the given executor, so any exception shows up as an ExecutionException from
     * Future.get.
     */
    public Future<SoundCollection> getHeartedSoundsFuture(final CollectionRequestInfo info, final boolean fromCache,
                                                          ExecutorService executorService)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        Future<SoundCollection> sounds = executorService.submit(new Callable<SoundCollection>() {
            @Override
            public SoundCollection call() throws AccessManager.AccessException, IOException, NetworkException,
                    ExecutionException, InterruptedException {
                return getHeartedSounds(info, fromCache);
            }
        });
        return sounds;
    }

    public Future<ArtistCollection> getHeartedArtistsFuture(final CollectionRequestInfo info, final boolean fromCache,
                                                            ExecutorService executorService)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        Future<ArtistCollection> collectionFuture = executorService.submit(new Callable<ArtistCollection>() {
            @Override
            public ArtistCollection call() throws AccessManager.AccessException, IOException, NetworkException,
                    ExecutionException, InterruptedException {
                return getHeartedArtists(info, fromCache);
            }
        });
        return collectionFuture;
    }

    public Future<LabelCollection> getHeartedLabelsFuture(final CollectionRequestInfo info, final boolean fromCache,
                                                          ExecutorService executorService)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        Future<LabelCollection> sounds = executorService.submit(new Callable<LabelCollection>() {

            @Override
            public LabelCollection call() throws AccessManager.AccessException, IOException, NetworkException,
                    ExecutionException, InterruptedException {
                return getHeartedLabels(info, fromCache);
            }
        });
        return sounds;
    }

    public Future<ListReferenceCollection> getHeartedPlaylistsFuture(final CollectionRequestInfo info, final boolean fromCache,
                                                                     ExecutorService executorService)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        Future<ListReferenceCollection> collectionFuture = executorService.submit(new Callable<ListReferenceCollection>() {
            @Override
            public ListReferenceCollection call() throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
                return getHeartedPlaylists(info, fromCache);
            }
        });
        return collectionFuture;
    }

    /**
     * Two steps: it first gets the heart keys for the sound type, then resolves each key to a full
     * Sound through getSoundCollection.
     */
    public SoundCollection getHeartedSounds(CollectionRequestInfo info, boolean fromCache)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        HeartStatusCollection heartStatusCollection = getHeartStatusCollection(fromCache, info, Sound.class);
        return getSoundCollection(fromCache, heartStatusCollection);
    }

    public ArtistCollection getHeartedArtists(CollectionRequestInfo info, boolean fromCache)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        HeartStatusCollection heartStatusCollection = getHeartStatusCollection(fromCache, info, Artist.class);
        return getArtistCollection(fromCache, heartStatusCollection);
    }

    public LabelCollection getHeartedLabels(CollectionRequestInfo info, boolean fromCache)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        HeartStatusCollection heartStatusCollection = getHeartStatusCollection(fromCache, info, Label.class);
        return getLabelCollection(fromCache, heartStatusCollection);
    }

    public BrandCollection getHeartedBrands(CollectionRequestInfo info, boolean fromCache)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        HeartStatusCollection heartStatusCollection = getHeartStatusCollection(fromCache, info, Brand.class);
        return getBrandCollection(fromCache, heartStatusCollection);
    }

    /**
     * The heart query uses SoundCollection.class because buildHeartsQuery maps it to the
     * "soundlist" type. The keys are then resolved as ListReference objects under /lists/sounds.
     */
    public ListReferenceCollection getHeartedPlaylists(CollectionRequestInfo info, boolean fromCache)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        HeartStatusCollection heartStatusCollection = getHeartStatusCollection(fromCache, info, SoundCollection.class);
        return toListReferenceCollection(fromCache, heartStatusCollection);
    }

    /**
     * Resolves hearted playlist keys to ListReference objects, reuses the heart metadata, and tags
     * the collection as USER_HEARTED. It then fetches SoundListMetadata for each playlist with a
     * 15-minute cache time (900,000 ms).
     */
    private ListReferenceCollection toListReferenceCollection(boolean fromCache,
                                                              HeartStatusCollection heartStatusCollection) throws InterruptedException, ExecutionException, AccessManager.AccessException, NetworkException, IOException {
        List<ListReference> soundCollectionList = resolveHeartedObjects(fromCache, ListReference.class, heartStatusCollection);
        ListReferenceCollection soundCollection = new ListReferenceCollection(heartStatusCollection.getMetadata());
        soundCollection.setItems(soundCollectionList);

        // The metadata object is the same instance taken from heartStatusCollection, so setting
        // the category also changes it on the heart collection.
        soundCollection.getMetadata().category = CollectionMetadata.CollectionCategory.USER_HEARTED;

        // fetch SoundListMetadata for each soundCollection
        long expMillis = 1000 * 60 * 15;
        attachSoundListMetadata(fromCache, expMillis, soundCollection);
        return soundCollection;
    }

    /**
     * Resolves heart keys to Sound objects in heart order and tags the shared metadata as
     * USER_HEARTED. The Artist, Label and Brand versions below follow the same pattern.
     */
    public SoundCollection getSoundCollection(boolean fromCache, HeartStatusCollection heartStatusCollection)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        List<Sound> soundList = resolveHeartedObjects(fromCache, Sound.class, heartStatusCollection);
        SoundCollection soundCollection = new SoundCollection(heartStatusCollection.getMetadata());
        soundCollection.setItems(soundList);

        soundCollection.getMetadata().category = CollectionMetadata.CollectionCategory.USER_HEARTED;

        return soundCollection;
    }

    public ArtistCollection getArtistCollection(boolean fromCache, HeartStatusCollection heartStatusCollection)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        List<Artist> artistList = resolveHeartedObjects(fromCache, Artist.class, heartStatusCollection);
        ArtistCollection artistCollection = new ArtistCollection(heartStatusCollection.getMetadata());
        artistCollection.setItems(artistList);

        artistCollection.getMetadata().category = CollectionMetadata.CollectionCategory.USER_HEARTED;

        return artistCollection;
    }

    public LabelCollection getLabelCollection(boolean fromCache, HeartStatusCollection heartStatusCollection)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        List<Label> labelList = resolveHeartedObjects(fromCache, Label.class, heartStatusCollection);
        LabelCollection labelCollection = new LabelCollection(heartStatusCollection.getMetadata());
        labelCollection.setItems(labelList);

        labelCollection.getMetadata().category = CollectionMetadata.CollectionCategory.USER_HEARTED;

        return labelCollection;
    }

    public BrandCollection getBrandCollection(boolean fromCache, HeartStatusCollection heartStatusCollection)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        List<Brand> brandList = resolveHeartedObjects(fromCache, Brand.class, heartStatusCollection);
        BrandCollection brandCollection = new BrandCollection(heartStatusCollection.getMetadata());
        brandCollection.setItems(brandList);

        brandCollection.getMetadata().category = CollectionMetadata.CollectionCategory.USER_HEARTED;

        return brandCollection;
    }

    /**
     * Loads a single page directly when the request info carries a URL, for example a next link
     * from an earlier page. Otherwise it starts the paged walk with hearted set to true and no
     * modified-since filter.
     */
    public <T extends BeatportTypedObject> HeartStatusCollection getHeartStatusCollection(boolean fromCache,
                                                                                          CollectionRequestInfo info, Class<T> heartedType)
            throws AccessManager.AccessException, IOException, NetworkException {

        HeartStatusCollection heartStatusCollection;
        // A URL-based request returns just that one page, with no aggregation across pages.
        if (info.hasUrl()) {
            heartStatusCollection = getAbsoluteApiCall(info.getUrl())
                    .forceResponseFromCache(fromCache)
                    .performApiCall(HeartStatusCollection.class);
        } else {
            // The boolean fromCache is passed in the isCurrentUser position, and that is the value
            // which becomes forceResponseFromCache on every page request in the paged walk.
            heartStatusCollection = getHeartStatusCollection(info.getUsername(), fromCache, true, heartedType,
                    info.getCount(), info.getPage(), null);
        }
        return heartStatusCollection;
    }

    /**
     * Fetches all keyed objects in parallel and then rebuilds a list in the order of the heart
     * keys. Keys whose fetch failed, or whose returned object reports a different key, are dropped
     * rather than filled with null.
     */
    private <T extends BeatportTypedObject> List<T> resolveHeartedObjects(boolean responseFromCache, Class<T> type,
                                                                          HeartStatusCollection heartStatusCollection)
            throws AccessManager.AccessException, IOException, NetworkException, ExecutionException, InterruptedException {
        ExecutorService executor = Executors.newCachedThreadPool();
        // Passes a null monitor, so these per-object fetches report to no network monitor.
        Future<Map<String, T>> heartedSoundsFuture = getObjectMapFuture(responseFromCache, null, executor, heartStatusCollection.getKeys(), type);
        Map<String, T> keyMap = heartedSoundsFuture.get(); // wait for map to be filled
        List<T> orderedList = new ArrayList<>(); // convert to an ordered list so we aren't using a map
        // Iterating over the original key list keeps the server's heart order. A key repeated in
        // that list adds the same object more than once.
        for (String heartKey : heartStatusCollection.getKeys()) {
            if (keyMap.containsKey(heartKey)) {
                orderedList.add(keyMap.get(heartKey));
            }
        }
        return orderedList;
    }

    /**
     * Use this method when you need to map many object ids to their objects.
     * Will asynchronously fetch all items and put them into a map, skipping
     * any items that failed to be retrieved.
     * <p>
     * The returned Future will contain a completely filled map when .get() returns.
     *
     * @param fromCache use true to fetch items from cache
     * @param monitor   observer that handles network requests
     * @param ids       ids of BeatportTypedObjects you need to fetch
     * @return future filled will completely filled map when .get() is called.
     */
    public <T extends BeatportTypedObject> Future<Map<String, T>> getObjectMapFuture(
            final boolean fromCache, final NetworkMonitor monitor,
            final ExecutorService executorService, final List<String> ids, final Class<T> type) {

        // The outer task runs on executorService and then blocks on inner requests submitted to
        // the same executor. The executor therefore needs free threads beyond the one running this
        // task, as a cached pool provides.
        return executorService.submit(new Callable<Map<String, T>>() {
            public Map<String, T> call() {
                List<Future<T>> futureList = new ArrayList<Future<T>>();
                Map<String, T> keyValues = new HashMap<String, T>();
                // All requests are started before any result is awaited, so the per-id fetches
                // overlap.
                for (int i = 0; i < ids.size(); i++) {
                    String relativeUrl = createObjectIdRelativeURL(type, ids.get(i));
                    Future<T> objectFuture = null;
                    objectFuture = newApiCall()
                            .networkActivityManager(monitor)
                            .forceResponseFromCache(fromCache)
                            .fromCacheTime(0)
                            .relativeUrl(relativeUrl)
                            .performApiCallFuture(executorService, type);
                    futureList.add(objectFuture);
                }
                // A fetch that fails is logged and skipped, so the map may hold fewer entries than
                // ids. Duplicate ids collapse to one entry.
                for (Future<T> future : futureList) {
                    try {
                        T object = future.get();
                        // The map is keyed by the key the object reports, not by the id that was
                        // requested.
                        keyValues.put(object.getKey(), object);
                    } catch (InterruptedException | ExecutionException e) {
                        Log.w(logTag, "Exception while getting object map: " + e);
                    }
                }

                return keyValues;
            }
        });
    }

    /**
     * The heart and unheart helpers below all share one URL pattern, {collection}/{key}/heart. A
     * POST to it hearts the object and a DELETE to it unhearts it.
     */
    public boolean heartSound(String soundKey) {
        String relativeUrl = String.format("/sounds/%s/heart", soundKey);
        return heartObject(relativeUrl);
    }

    public boolean unheartSound(String soundKey) {
        String relativeUrl = String.format("/sounds/%s/heart", soundKey);
        return unheartObject(relativeUrl);
    }

    public boolean heartAccount(String accountKey) {
        String relativeUrl = String.format("/artists/%s/heart", accountKey);
        return heartObject(relativeUrl);
    }

    public boolean unheartAccount(String accountKey) {
        String relativeUrl = String.format("/artists/%s/heart", accountKey);
        return unheartObject(relativeUrl);
    }

    public boolean heartLabel(String labelKey) {
        String relativeUrl = String.format("/labels/%s/heart", labelKey);
        return heartObject(relativeUrl);
    }

    public boolean unheartLabel(String labelKey) {
        String relativeUrl = String.format("/labels/%s/heart", labelKey);
        return unheartObject(relativeUrl);
    }

    public boolean heartBrand(String brandKey) {
        String relativeUrl = String.format("/brands/%s/heart", brandKey);
        return heartObject(relativeUrl);
    }

    public boolean unheartBrand(String brandKey) {
        String relativeUrl = String.format("/brands/%s/heart", brandKey);
        return unheartObject(relativeUrl);
    }

    /**
     * Playlists use the nested /lists/sounds prefix rather than a one-segment collection name.
     */
    public boolean heartPlaylist(String playlistKey) {
        String relativeUrl = String.format("/lists/sounds/%s/heart", playlistKey);
        return heartObject(relativeUrl);
    }

    public boolean unheartPlaylist(String playlistKey) {
        String relativeUrl = String.format("/lists/sounds/%s/heart", playlistKey);
        return unheartObject(relativeUrl);
    }

    /**
     * POSTs to a heart URL and returns true only if the parsed HeartingResult says is_hearted.
     * Every caught failure is logged and returns false.
     */
    private boolean heartObject(String relativeUrl) {
        try {
            HeartingResult result = newApiCall().relativeUrl(relativeUrl)
                    .requestType(BeatportApi.RequestType.POST)
                    .performApiCall(HeartingResult.class);

            // A null result or is_hearted false both fall through to return false.
            if (result != null && result.is_hearted) return true;

        } catch (IOException e) {
            Log.w(logTag, "heartObject() IOException: " + e);
        } catch (AccessManager.AccessException e) {
            Log.w(logTag, "heartObject() IOException: " + e);
        } catch (NetworkException e) {
            Log.w(logTag, "heartObject() IOException: " + e);
        }
        return false;
    }

    /**
     * Sends a DELETE and counts only status 204 as success. Any other status, or any caught
     * exception, returns false.
     */
    private boolean unheartObject(String relativeUrl) {
        try {
            Response response = newApiCall().relativeUrl(relativeUrl)
                    .requestType(BeatportApi.RequestType.DELETE)
                    .performApiCall();
            // Closing the body first is fine here because the status code stays available on the
            // Response after close.
            NetworkUtils.closeSafely(response);

            if (response != null) {
                if(response.code() == 204) {
                    return true;
                }
            }

        } catch (AccessManager.AccessException e) {
            Log.w(logTag, e + "");
        } catch (IOException e) {
            Log.w(logTag, e + "");
        } catch (NetworkException e) {
            Log.w(logTag, e + "");
        }
        return false;
    }


    /**
     * Records one play for a sound by POSTing the client user agent with offline set to false. A
     * null key returns false without any request. An AccessException propagates, while IOException
     * and NetworkException are swallowed.
     */
    public boolean postSongPlay(String soundKey) throws AccessManager.AccessException {
        boolean posted = false;

        if (soundKey == null) return posted;

        String relativeUrl = String.format("/sounds/%s/plays", soundKey);

        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("offline", false);
        bodyMap.put("client", BeatportApi.getUserAgent());

        BeatportApi.ApiCall apiCall = newApiCall().relativeUrl(relativeUrl).formBody(bodyMap).requestType(BeatportApi.RequestType.POST);
        try {
            // Success here means only that performApiCall returned without throwing; the response
            // itself is not inspected.
            apiCall.performApiCall();
            posted = true;
        } catch (IOException e) {
        } catch (NetworkException e) {
        }
        return posted;
    }

    /**
     * Opens a play session and returns the server's play id, which postEvent later needs in its
     * /plays/{playId}/events URL. So this call must come before any postEvent for the same play.
     */
    public String postStartEvent(final String soundKey, final int position) throws AccessManager.AccessException, ExecutionException, InterruptedException {
            // The work runs on a new single-thread executor, but get() below blocks the caller
            // until it finishes.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<String> eventIdFuture = executor.submit(new Callable<String>() {
                public String call() throws Exception {
                    String playId = null;

                    // A null sound key gives a null play id without any request.
                    if (soundKey == null) {
                        playId = null;
                    } else {

                        String relativeUrl = String.format("/sounds/%s/plays", soundKey);

                        HashMap<String, Object> bodyMap = new HashMap<>();
                        bodyMap.put("offline", false);
                        bodyMap.put("client", BeatportApi.getUserAgent());
                        bodyMap.put("type", "start");
                        bodyMap.put("sound_play", soundKey);
                        bodyMap.put("total_duration", 0);
                        bodyMap.put("position", position);

                            BeatportApi.ApiCall apiCall = newApiCall()
                                    .relativeUrl(relativeUrl)
                                    .formBody(bodyMap)
                                    .requestType(BeatportApi.RequestType.POST)
                                    .errorClass(NullErrorClass.class);
                            try {
                                Response response = apiCall.performApiCall();
                                // The body is read directly and parsed with a plain Gson instance
                                // into StreamEvent, so only its id field is used. An IOException
                                // or NetworkException leaves playId null.
                                String body = response.body().string();
                                Gson gson = new Gson();
                                StreamEvent streamEvent = gson.fromJson(body, StreamEvent.class);
                                playId = streamEvent.id;
                            } catch (IOException e) {
                            } catch (NetworkException e) {
                            }
                    }
                    return playId;
                }
            });
            // Failures inside call() other than the two caught types reach the caller wrapped in
            // an ExecutionException.
            return eventIdFuture.get();

    }

    /**
     * Sends one playback event (its type, position and total duration) for a play id that
     * postStartEvent returned earlier. It blocks on a single-thread executor and returns true once
     * the POST completes without throwing.
     */
    public boolean postEvent(final String eventType, final String soundKey, final String playId, final int position, final long totalDuration) throws ExecutionException, InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> isPostedFuture = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean posted = false;
                if (soundKey == null) {
                    posted = false;
                } else {
                    // Both the sound key and the play id become path segments, so the play id from
                    // postStartEvent is needed to address this play.
                    String relativeUrl = String.format("/sounds/%s/plays/%s/events", soundKey, playId);

                    HashMap<String, Object> bodyMap = new HashMap<>();
                    bodyMap.put("offline", false);
                    bodyMap.put("client", BeatportApi.getUserAgent());
                    bodyMap.put("type", eventType);
                    bodyMap.put("sound_play", soundKey);
                    bodyMap.put("total_duration", totalDuration);
                    bodyMap.put("position", position);

                    // AccessException is caught inside call() here, unlike postSongPlay, so access
                    // failures also yield false rather than being thrown.
                    BeatportApi.ApiCall apiCall = newApiCall().relativeUrl(relativeUrl).formBody(bodyMap).requestType(BeatportApi.RequestType.POST);
                    try {
                        Response response = apiCall.performApiCall();
                        response.body();
                        posted = true;
                    } catch (IOException e) {
                        posted = false;
                    } catch (NetworkException e) {
                        posted = false;
                    } catch (AccessManager.AccessException e) {
                        posted = false;
                    }
                }
                return posted;
            }
        });
        return isPostedFuture.get();
    }

    /**
     * Creates a playlist with a name and a visibility flag. A name that StringUtils rejects as
     * invalid or empty returns null without any request.
     */
    public SoundCollection postNewPlaylist(String newListName, boolean isPublic)
            throws NetworkException, IOException, AccessManager.AccessException {
        SoundCollection soundCollection = null;
        if (StringUtils.isValidNotEmptyString(newListName)) {
            HashMap<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("name", newListName);
            bodyMap.put("is_public", isPublic);
            soundCollection = newApiCall().relativeUrl("/lists/sounds")
                    .formBody(bodyMap)
                    .requestType(BeatportApi.RequestType.POST)
                    .performApiCall(SoundCollection.class);
        }
        return soundCollection;
    }

    /**
     * Builds a PATCH body from only the non-null arguments. For example, passing only isPublic
     * changes visibility and leaves the name alone, while two nulls send an empty body.
     */
    public SoundCollection editPlaylistData(String playlistId, @Nullable String playlistName, @Nullable Boolean isPublic)
            throws NetworkException, IOException, AccessManager.AccessException {
        String relativeUrl = "/lists/sounds/" + playlistId;
        HashMap<String, Object> bodyMap = new HashMap<>();
        if (playlistName != null) {
            bodyMap.put("name", playlistName);
        }
        if (isPublic != null) {
            bodyMap.put("is_public", isPublic);
        }
        SoundCollection soundCollection = newApiCall()
                .relativeUrl(relativeUrl)
                .formBody(bodyMap)
                .requestType(BeatportApi.RequestType.PATCH)
                .performApiCall(SoundCollection.class);
        return soundCollection;
    }

    /**
     * Deletes a playlist and counts only status 204 as success. Caught exceptions are printed and
     * yield false.
     */
    public boolean deletePlaylist(String id) {
        boolean deleted = false;
        try {
            String relativeUrl = String.format("/lists/sounds/" + id);
            Response response = newApiCall()
                    .relativeUrl(relativeUrl)
                    .requestType(BeatportApi.RequestType.DELETE)
                    .performApiCall();
            NetworkUtils.closeSafely(response);

            if (response != null) {
                if (response.code() == 204) {
                    deleted = true;
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (AccessManager.AccessException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Resolves the playable stream URL from the sound's own absolute URL plus "/stream". The null
     * cache replaces the disk cache set by newApiCall for this request.
     */
    public String getStreamUrl(Sound sound) throws IOException, NetworkException, AccessManager.AccessException {
        Stream stream = newApiCall()
                .cache(null)
                .relativeUrl(sound.url + "/stream")
                .omitBaseUrl(true)
                .performApiCall(Stream.class);
        return stream.url;
    }

    /**
     * PATCHes the profile to its own absolute URL with the fields from getBodyMap. The response is
     * parsed into the runtime class of the body, so a subclass comes back as that subclass. A null
     * body returns null without any request.
     */
    public AbstractProfile patchProfile(AbstractProfile body)
            throws AccessManager.AccessException, IOException, NetworkException {
        AbstractProfile account = null;
        if (body != null) {
            HashMap<String, Object> bodyMap = body.getBodyMap();
            String accountInfoUrl = body.url;
            account = newApiCall()
                    .relativeUrl(accountInfoUrl)
                    .omitBaseUrl(true)
                    .formBody(bodyMap)
                    .requestType(BeatportApi.RequestType.PATCH)
                    .performApiCall(body.getClass());

        }
        return account;
    }

    /**
     * Sends a JSON PATCH to /accounts/_me, built from a copy of the account that
     * getPatchAccountCopy produces, with no disk cache and PatchAccountError as the error type. A
     * null argument returns null.
     */
    public Account patchAccount(Account account1)
            throws AccessManager.AccessException, IOException, NetworkException {
        Account account = null;
        if (account1 != null) {
            // This is the Account data object with the parameters that are able to be patched
            Account accountBody = account1.getPatchAccountCopy(context);
            // Convert account body to json object
            Gson gson = BeatportGson.createGson(context);
            String json = gson.toJson(accountBody);
            Log.logLongString(2, logTag, "AccountBody:\n" + json);
            String accountInfoUrl = "/accounts/_me";

            account = newApiCall()
                    .relativeUrl(accountInfoUrl)
                    .omitBaseUrl(false)
                    .cache(null)
                    .jsonBody(json)
                    .errorClass(PatchAccountError.class)
                    .requestType(BeatportApi.RequestType.PATCH)
                    .performApiCall(Account.class);

        }
        return account;
    }

    /**
     * Requests a password-reset email without auth and counts only status 202 as success. An
     * AccessException is printed and yields false, while IOException and NetworkException
     * propagate.
     */
    public boolean postPasswordReset(String username) throws IOException, NetworkException {
        try {
            HashMap<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("email", username);

            Response response = newApiCall()
                    .authType(BeatportApi.AuthType.NoAuth)
                    .requestType(BeatportApi.RequestType.POST)
                    .formBody(bodyMap)
                    .errorClass(LoginManager.SignUpError.class)
                    .relativeUrl("/accounts/password/reset")
                    .performApiCall();
            NetworkUtils.closeSafely(response);

            // Any status other than 202 falls through to return false.
            if(response.code() == 202) {
                return true;
            }

        } catch (AccessManager.AccessException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Changes the current user's password with the old and new values and counts only status 204
     * as success. Only AccessException is caught here.
     */
    public boolean postPasswordChange(String newPassword, String oldPassword) throws IOException, NetworkException {
        HashMap<String,Object> bodyMap = new HashMap<>();
        bodyMap.put("password", newPassword);
        bodyMap.put("old_password", oldPassword);
        try {
            Response response = newApiCall()
                    .requestType(BeatportApi.RequestType.POST)
                    .formBody(bodyMap)
                    .errorClass(LoginManager.SignUpError.class)
                    .relativeUrl("/accounts/_me/password")
                    .performApiCall();
            NetworkUtils.closeSafely(response);

            if (response.code() == 204) {
                return true;
            }
        } catch (AccessManager.AccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * POSTs a claim for the given username. On a non-success status the body is read and logged
     * before the response is closed, and the result is the success flag of that same response.
     */
    public boolean claimProfile(String claimUsername) throws IOException, NetworkException, AccessManager.AccessException {
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("username", claimUsername);

        Response response =  newApiCall()
                .relativeUrl("/profiles/claim")
                .formBody(bodyMap)
                .requestType(BeatportApi.RequestType.POST)
                .performApiCall();
        if(!response.isSuccessful()) {
            String message = response.body().string();
            Log.e(logTag, "Error claiming profile: " + message);
        }
        NetworkUtils.closeSafely(response);
        return response.isSuccessful();
    }

    /**
     * Asks for the client's geolocation without user auth, with a cache time of 0.
     */
    public GeoLocation getGeoLocation() throws NetworkException, IOException, AccessManager.AccessException {
        return newApiCallNoAuth()
                .fromCacheTime(0)
                .relativeUrl("/accounts/_geolocation")
                .performApiCall(GeoLocation.class);
    }

    /**
     * Fetches every sound in the id collection in parallel and returns them in the id order. Ids
     * that fail to load are left out, and a repeated id repeats its sound.
     */
    public Playlist getFullPlaylist(IdCollection playlistIds, boolean forceFromCache)
            throws InterruptedException, ExecutionException {
        // The monitor is null, so these fetches report to no network monitor.
        Future<Map<String, Sound>> soundMapFuture = getSoundMapFuture(forceFromCache, null, Executors.newCachedThreadPool(), playlistIds.getKeys());
        Map<String, Sound> soundMap = soundMapFuture.get();
        List<Sound> soundList = new ArrayList<>();

        // order by ids
        for (String soundKey : playlistIds.getKeys()) {
            Sound sound = soundMap.get(soundKey);
            if (sound != null) {
                soundList.add(sound);
            }
        }
        Playlist items = new Playlist(playlistIds);
        items.setItems(soundList);
        return items;
    }

    /**
     * This overload and the other getBeatportCollection overloads below resolve to the
     * five-argument version. The relative ones prepend the base URL, and the shorter ones use a
     * 15-minute cache time (15 × 60 × 1000 = 900,000 ms).
     */
    public <T extends BeatportCollection> T getBeatportCollectionRelative(String relativeUrl, boolean fromCache, long expirationMillis, NetworkMonitor monitor, Class<T> classType)
            throws IOException, NetworkException, AccessManager.AccessException {
        return getBeatportCollection(BeatportApi.getBaseUrl(context) + relativeUrl, fromCache, expirationMillis, monitor, classType);
    }

    public <T extends BeatportCollection> T getBeatportCollectionRelative(String relativeUrl, boolean fromCache, NetworkMonitor monitor, Class<T> classType)
            throws IOException, NetworkException, AccessManager.AccessException {
        return getBeatportCollection(BeatportApi.getBaseUrl(context) + relativeUrl, fromCache, 15 * 60 * 1000, monitor, classType);
    }

    public <T extends BeatportCollection> T getBeatportCollection(String url, boolean fromCache, NetworkMonitor monitor, Class<T> classType)
            throws NetworkException, IOException, AccessManager.AccessException {
        return getBeatportCollection(url, fromCache, 15 * 60 * 1000, monitor, classType);
    }

    /**
     * Loads a collection from an absolute URL and then adds data in two optional steps. Sponsors
     * in list metadata are filtered and get their Brand loaded, and ListReference collections get
     * SoundListMetadata attached to each entry.
     */
    public <T extends BeatportCollection> T getBeatportCollection(String url, boolean fromCache, long expirationMillis, NetworkMonitor monitor, Class<T> classType)
            throws IOException, NetworkException, AccessManager.AccessException {
        BeatportCollection performApiCall = (BeatportCollection)getAbsoluteApiCall(url).fromCacheTime(expirationMillis).networkActivityManager(monitor).forceResponseFromCache(fromCache).performApiCall(classType);
        // The result is held as BeatportCollection so its metadata can be read before the
        // unchecked cast to T at the end.
        if (performApiCall.getMetadata() instanceof ListMetadata) {
            ListMetadata metadata = ((ListMetadata) performApiCall.getMetadata());
            if (metadata.sponsors != null) {
                // An explicit Iterator is used because entries are removed during the walk;
                // removing through the list inside a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<Sponsor> it = metadata.sponsors.iterator();
                while(it.hasNext()) {
                    Sponsor sponsor = it.next();
                    // A sponsor is kept only if it is non-null, has a non-empty brand URL and is
                    // valid for the app's country code. Each kept sponsor costs one blocking Brand
                    // request, made in sequence.
                    if (sponsor != null && StringUtils.isValidNotEmptyString(sponsor.brandUrl)
                            && sponsor.isObjectValidInCountry(BeatportApplication.COUNTRY_CODE)
                            ) {
                        Brand brand = (Brand) getAbsoluteApiCall(sponsor.brandUrl)
                                .fromCacheTime(expirationMillis)
                                .forceResponseFromCache(fromCache)
                                .performApiCall(Brand.class);
                        sponsor.setBrand(brand);
                    } else {
                        // Rejected sponsors are removed from the metadata list in place, so
                        // callers never see them.
                        it.remove();
                    }
                }
            }
        }
        // Only ListReferenceCollection gets per-item metadata, because attachSoundListMetadata
        // casts its argument to that type.
        if (performApiCall instanceof ListReferenceCollection) {
            attachSoundListMetadata(fromCache, expirationMillis, performApiCall);
        }
        return (T) performApiCall;
    }

    /**
     * Requires a ListReferenceCollection, since both loops cast to it. It submits one metadata
     * request per list, waits for them in index order, and sets each entry's soundListMetadata. A
     * failed request is logged and leaves that entry unchanged.
     */
    private <T extends BeatportCollection> void attachSoundListMetadata(boolean fromCache, long expirationMillis, T performApiCall) {
        ExecutorService executor = Executors.newCachedThreadPool();
        List<Future<SoundListMetadata>> soundListFutures = new ArrayList<>(performApiCall.getItems().size());
        // get all futures first
        for (ListReference ref : ((ListReferenceCollection) performApiCall).getItems()) {
            Future<SoundListMetadata> listMetadataFuture = getSoundListMetadata(fromCache, expirationMillis, executor, ref.url);
            soundListFutures.add(listMetadataFuture);

        }
        // then wait for each
        for (int i = 0; i < performApiCall.getItems().size(); i++) {
            ListReference li = ((ListReferenceCollection) performApiCall).getItems().get(i);
            try {
                SoundListMetadata meta = soundListFutures.get(i).get();
                li.soundListMetadata = meta;
            } catch (InterruptedException | ExecutionException e) {
                Log.e(logTag, "No SoundList Metadata: " + e.getMessage());
            }
        }
        // Shut down only after every future has been awaited, so no request is cut off.
        executor.shutdown();
    }

    /**
     * Loads one list reference. For sound-list URLs it starts the metadata request before it waits
     * on the reference, so the two requests overlap.
     */
    public ListReference getListReference(boolean fromCache, long expirationMillis, ExecutorService executorService, String url)
            throws ExecutionException, InterruptedException {
        Future<ListReference> future = getAbsoluteApiCall(url)
                .forceResponseFromCache(fromCache)
                .fromCacheTime(expirationMillis)
                .performApiCallFuture(executorService, ListReference.class);
        ListReference ref;
        // Any URL containing "/lists/sounds/" is treated as a sound list. Other URLs return the
        // reference without metadata.
        if (url.contains("/lists/sounds/")) {
            Future<SoundListMetadata> listMetadataFuture = getSoundListMetadata(fromCache, expirationMillis, executorService, url);
            ref = future.get();
            ref.soundListMetadata = listMetadataFuture.get();
        } else {
            ref = future.get();
        }
        return ref;
    }

    /**
     * Builds the absolute list URL from the base URL and the id, for example base +
     * "/lists/sounds/" + listId, and then delegates.
     */
    public Future<SoundListMetadata> getSoundListMetadataForId(boolean fromCache, long expirationMillis, ExecutorService executorService, String listId) {
       return getSoundListMetadata(fromCache, expirationMillis, executorService, BeatportApi.getBaseUrl(context).concat(
                "/lists/sounds").concat("/").concat(listId));
    }

    /**
     * The metadata lives under the list URL plus "/metadata", for example
     * ".../lists/sounds/abc/metadata".
     */
    public Future<SoundListMetadata> getSoundListMetadata(boolean fromCache, long expirationMillis, ExecutorService executorService, String listUrl) {
        return getAbsoluteApiCall(listUrl + "/metadata")
                .forceResponseFromCache(fromCache)
                .fromCacheTime(expirationMillis)
                .performApiCallFuture(executorService, SoundListMetadata.class);
    }

    /**
     * Runs getBeatportCollection on the given executor, so the sponsor filtering and list-metadata
     * enrichment also happen off the calling thread. The overload below fixes the cache time at 15
     * minutes.
     */
    public <T extends BeatportCollection> Future<T> getBeatportCollectionFuture(final String url, final boolean fromCache, final long expirationMillis,
                                                                                final NetworkMonitor monitor, ExecutorService executorService, final Class<T> classType) {
        return executorService.submit(new Callable<T>() {
            public T call() throws NetworkException, IOException, AccessManager.AccessException {
                return getBeatportCollection(url, fromCache, expirationMillis, monitor, classType);
            }
        });
    }

    public <T extends BeatportCollection> Future<T> getBeatportCollectionFuture(final String url, final boolean fromCache,
                                                                                final NetworkMonitor monitor, ExecutorService executorService, final Class<T> classType) {
        return executorService.submit(new Callable<T>() {
            public T call() throws NetworkException, IOException, AccessManager.AccessException {
                return getBeatportCollection(url, fromCache, 15 * 60 * 1000, monitor, classType);
            }
        });
    }

    /**
     * Hits an absolute tracking URL without auth and discards the response. recordClickEvent below
     * sends the same kind of request.
     */
    public void recordPixelTrackingEvent(String url)
            throws NetworkException, IOException, AccessManager.AccessException {
         newApiCall()
                .omitBaseUrl(true)
                .relativeUrl(url)
                .authType(BeatportApi.AuthType.NoAuth)
                .performApiCall();
    }

    public void recordClickEvent(String url)
            throws NetworkException, IOException, AccessManager.AccessException {
        newApiCall()
                .omitBaseUrl(true)
                .relativeUrl(url)
                .authType(BeatportApi.AuthType.NoAuth)
                .performApiCall();
    }

    /**
     * Uses the URL as-is, so callers pass full URLs such as metadata next links.
     */
    public BeatportApi.ApiCall getAbsoluteApiCall(String url) {
        return newApiCall().omitBaseUrl(true).relativeUrl(url);
    }

    /**
     * Appends the page size with createUrlWithPageSize before building the call.
     */
    public BeatportApi.ApiCall getAbsoluteApiCall(String url, int pageSize) {
        return getAbsoluteApiCall(createUrlWithPageSize(url, pageSize));
    }

    public <T> T makeAbsoluteApiCall(String url, Class<T> classType)
            throws AccessManager.AccessException, IOException, NetworkException {
        return getAbsoluteApiCall(url).performApiCall(classType);
    }

    public <T> T makeAbsoluteApiCall(String url, Class<T> classType, int pageSize)
            throws AccessManager.AccessException, IOException, NetworkException {
        return getAbsoluteApiCall(url, pageSize).performApiCall(classType);
    }

    /**
     * omitBaseUrl receives useBaseUrl XOR true, which is its negation: true gives false, so the
     * base URL is prepended, and false makes the URL absolute.
     */
    public <T> T makeApiCall(String url, Class<T> classType, boolean useBaseUrl, long expirationMillis)
            throws AccessManager.AccessException, IOException, NetworkException {
        return newApiCall().omitBaseUrl(useBaseUrl^true).fromCacheTime(expirationMillis).relativeUrl(url).performApiCall(classType);
    }

    /**
     * Every authenticated request starts here with the shared client, access manager and disk
     * cache. Callers may still override the cache, as getStreamUrl does with null.
     */
    private BeatportApi.ApiCall newApiCall() { return new BeatportApi.ApiCall(httpClient, accessManager, context).cache(diskCache); }
    /**
     * Like newApiCall, but built without the AccessManager. It serves the OAuth token request and
     * the geolocation lookup.
     */
    private BeatportApi.ApiCall newApiCallNoAuth() { return new BeatportApi.ApiCall(httpClient, context).cache(diskCache); }

    /**
     * Picks the separator from whether a query already exists. For example,
     * ("/sounds?sort_by=popular", 10) gives "/sounds?sort_by=popular&page_size=10", and
     * ("/sounds", 10) gives "/sounds?page_size=10".
     */
    public String createUrlWithPageSize(String relativeUrl, int pageSize) {
        if (relativeUrl.contains("?")) {
            return relativeUrl + "&page_size=" + pageSize;
        }
        return new Uri.Builder().path(relativeUrl)
                .appendQueryParameter("page_size", String.valueOf(pageSize)).build().toString();
    }

    /**
     * Maps a model class to its collection path and appends the id as an encoded path segment. For
     * example, (Sound.class, "abc") gives "/sounds/abc". An unsupported class throws a
     * RuntimeException.
     */
    protected  static <T extends BeatportTypedObject> String createObjectIdRelativeURL(Class<T> type, String id) {
        String urlPart;
        // isAssignableFrom is true when type is the named class or one of its supertypes, so the
        // order of these checks decides which path a shared supertype gets.
        if(type.isAssignableFrom(Artist.class)) {
            urlPart = "/artists";
        }else if(type.isAssignableFrom(Sound.class)) {
            urlPart = "/sounds";
        } else if(type.isAssignableFrom(Event.class)) {
            urlPart = "/events";
        } else if (type.isAssignableFrom(Label.class)) {
            urlPart = "/labels";
        } else if(type.isAssignableFrom(Brand.class)) {
            urlPart = "/brands";
        } else if(type.isAssignableFrom(ListReference.class)) {
            urlPart = "/lists/sounds";
        } else {
            throw new RuntimeException("TYPE NOT IMPLEMENTED for createObjectIdsURL");
        }
        Uri.Builder uri = new Uri.Builder().path(urlPart);
        uri.appendPath(id);
        return uri.build().toString();
    }

    /**
     * Builds the account-hearts query for one exact class. Each supported class maps to one type
     * string, SoundCollection maps to "soundlist", and any other class throws. The hearted and
     * since arguments add optional filters.
     */
    private static <T extends BeatportTypedObject> Uri.Builder buildHeartsQuery(String userkey, boolean hearted, @Nullable Date since, Class<T> clazz) {
        Uri.Builder uri = new Uri.Builder().path(BeatportApi.Endpoints.getAccountHearts(userkey));
        // Uses class identity (==), unlike createObjectIdRelativeURL, so a subclass of these types
        // is rejected.
        if (clazz == Sound.class) {
            uri.appendQueryParameter("type", "sound");
        } else if (clazz == Artist.class) {
            uri.appendQueryParameter("type", "artist");
        } else if (clazz == Label.class) {
            uri.appendQueryParameter("type", "label");
        } else if (clazz == Brand.class) {
            uri.appendQueryParameter("type", "brand");
        } else if (clazz == SoundCollection.class) {
            uri.appendQueryParameter("type", "soundlist");
        } else {
            throw new RuntimeException("This type is not supported for obtaining a heart collection");
        }
        if (hearted) uri.appendQueryParameter("is_hearted", "true");
        // The modified-since date uses the same DateUtils API format as the event queries.
        if (since != null) uri.appendQueryParameter("modified__gte", DateUtils.getApiStringFromDate(since));
        return uri;
    }

    /**
     * Requests one artist's public sounds sorted by popularity.
     */
    protected static String createArtistSoundsRelativeUrl(String username, int pageSize, int page) {
        Uri.Builder builder = new Uri.Builder().path("/sounds");
        builder.appendQueryParameter("approved_artist", username);
        builder.appendQueryParameter("is_public", String.valueOf(true));
        builder.appendQueryParameter("sort_by", "popular");
        builder.appendQueryParameter("page_size", String.valueOf(pageSize));
        // Page 0 or lower leaves out the page parameter, so the server's default first page is
        // used.
        if (page > 0) {
            builder.appendQueryParameter("page", String.valueOf(page));
        }
        return builder.build().toString();
    }

    /**
     * Lists events from the start of the current hour onward, sorted by start time, near the given
     * coordinates.
     */
    protected static String createShowsByLatLongRelativeUrl(double latitude, double longitude, Float maxMiles) {
        Uri.Builder builder = new Uri.Builder().path("/events");
        builder.appendQueryParameter("sort_by", "starts");
        builder.appendQueryParameter("starts__gte", startOfHourApiDate());
        builder.appendQueryParameter("latitude", String.valueOf(MathUtils.round(latitude, 2)));
        builder.appendQueryParameter("longitude", String.valueOf(MathUtils.round(longitude, 2)));
        if (maxMiles != null) {
            builder.appendQueryParameter("distance_mi", String.valueOf(maxMiles));
        }
        return builder.build().toString();
    }

    /**
     * Truncates the current local time to the hour, so 14:37:12 becomes 14:00:00. Every call made
     * within the same hour therefore builds the same query string.
     */
    private static String startOfHourApiDate() {
        // round down to the hour
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String dateString = DateUtils.getApiStringFromDate(calendar.getTime());
        return dateString;
    }

    /**
     * Uses the same start-time floor and sort order as the lat/long query, but filters on a
     * free-text location.
     */
    protected static String createShowsByLocationRelativeUrl(String location, Float maxMiles) {
        Uri.Builder builder = new Uri.Builder().path("/events");
        builder.appendQueryParameter("sort_by", "starts");
        builder.appendQueryParameter("starts__gte", startOfHourApiDate());
        if (location != null && !location.isEmpty()) {
            builder.appendQueryParameter("location", location);
        }
        if (maxMiles != null) {
            builder.appendQueryParameter("distance_mi", String.valueOf(maxMiles));
        }
        return builder.build().toString();
    }

    /**
     * OkHttp's Credentials.basic builds the "Basic …" value from the base64 of "id:secret".
     */
    private static String basicAuthHeader() {
        return Credentials.basic(clientId, clientSecret);
    }

    /**
     * Sends the OAuth form to the token endpoint with client Basic auth and no user token, then
     * calls setup on the returned AccessConfig. login and refreshAccessToken differ only in the
     * form fields they pass.
     */
    private AccessConfig requestAccessConfig(HashMap<String, Object> formBody)
            throws IOException, NetworkException {
        BeatportApi.ApiCall call = newApiCallNoAuth()
                .requestType(BeatportApi.RequestType.POST)
                .relativeUrl("/oauth/token/")
                .omitBaseUrl(false)
                .addHeader("Authorization", basicAuthHeader())
                .formBody(formBody)
                .errorClass(AccessConfigError.class);
        AccessConfig accessConfig = null;
        try {
            accessConfig = call.performApiCall(com.lanvano.beatport.models.AccessConfig.class);
            // setup runs before the config is returned, so callers always get a config that has
            // already been prepared.
            accessConfig.setup();
        } catch (AccessManager.AccessException e) {
            e.printStackTrace();
            // Token requests carry no user auth, so an AccessException is not expected here; it is
            // rethrown as an IOException so callers deal only with IOException and
            // NetworkException.
            throw new IOException("Unexpected access exception", e);
        }
        return accessConfig;
    }

    /**
     * Uses the password grant with the user's credentials.
     */
    public com.lanvano.beatport.models.AccessConfig login(String username, String password) throws IOException, NetworkException {
        Log.d(logTag, "Login request start");
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("grant_type", "password");
        bodyMap.put("username", username);
        bodyMap.put("password", password);
        return requestAccessConfig(bodyMap);
    }

    /**
     * Uses the refresh_token grant with the old config's refresh token. Only that field of
     * oldAccessConfig is read.
     */
    public com.lanvano.beatport.models.AccessConfig refreshAccessToken(com.lanvano.beatport.models.AccessConfig oldAccessConfig) throws IOException, NetworkException {
        Log.d(logTag, "Access token refresh start");
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("grant_type", "refresh_token");
        bodyMap.put("refresh_token", oldAccessConfig.refresh_token);
        return requestAccessConfig(bodyMap);
    }

    /**
     * Signs up a fan account without auth, with a fixed Referer header and SignUpError as the
     * error type, and returns the created Fan.
     */
    public Fan createFanAccount(String username, String password, String email) throws IOException, NetworkException, AccessManager.AccessException {
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("username", username);
        bodyMap.put("password", password);
        bodyMap.put("email", email);

        return newApiCall()
                .relativeUrl("/fans")
                .formBody(bodyMap)
                .errorClass(LoginManager.SignUpError.class)
                .addHeader("Referer", "http://dev-new.example:8370/signup")
                .authType(BeatportApi.AuthType.NoAuth)
                .requestType(BeatportApi.RequestType.POST)
                .performApiCall(Fan.class);
    }

    /**
     * POSTs a one-element JSON array of sound ids to the playlist's items. The result is (true,
     * null) on success. On failure it is false paired with a non-null error: the server's
     * PlaylistError when the NetworkException carries one, otherwise an empty PlaylistError.
     */
    public Pair<Boolean, PlaylistError> addSoundToPlaylist(String soundId, String playlistId) {
        List<String> soundIdList = Collections.singletonList(soundId);

        BeatportApi.ApiCall call = newApiCall()
                .relativeUrl("/lists/sounds/" + playlistId + "/items")
                .jsonBody(BeatportGson.createGson(context).toJson(soundIdList))
                .errorClass(PlaylistError.class)
                .requestType(BeatportApi.RequestType.POST);
        try {
            call.performApiCall(Void.class);
            // Parsing into Void.class means the response body is not turned into a model.
            return Pair.create(true, null);
        } catch (IOException e) {
            Log.e(logTag, "Error adding song to playlist: " + e.getMessage());
        } catch (AccessManager.AccessException e) {
            Log.e(logTag, "Error adding song to playlist: " + e.getMessage());
        } catch (NetworkException e) {
            Log.e(logTag, "Error adding song to playlist: " + e.getMessage());
            // Only a NetworkException can carry the server's error object. The other failures fall
            // through to the generic error.
            if (e.getError() instanceof PlaylistError) {
                return Pair.create(false, (PlaylistError) e.getError());
            }
        }
        return Pair.create(false, new PlaylistError());
    }

    /**
     * PUTs the whole id list as a JSON array to the playlist's items, so the order of itemIds is
     * the order sent. It returns the HTTP success flag, and any caught exception gives false.
     */
    public Boolean updatePlaylistItems(String playlistId, List<String> itemIds) {
        String json = BeatportGson.createGson(context).toJson(itemIds);
        BeatportApi.ApiCall apiCall = newApiCall()
                .requestType(BeatportApi.RequestType.PUT)
                .relativeUrl("/lists/sounds/" + playlistId + "/items")
                .jsonBody(json);

        Boolean successOrFailure;
        try {
            Response response = apiCall.performApiCall();
            successOrFailure = Boolean.valueOf(response.isSuccessful());
        } catch (IOException e) {
            e.printStackTrace();
            successOrFailure = false;
        } catch (AccessManager.AccessException e) {
            e.printStackTrace();
            successOrFailure = false;
        } catch (NetworkException e) {
            e.printStackTrace();
            successOrFailure = false;
        }
        return successOrFailure;
    }

    /**
     * Loads the playlists a user created. A ready URL in the request info is fetched directly with
     * the default 15-minute cache time. Otherwise a query is built: the current user's own list
     * path, or the public list path filtered by owner, with paging and a sort by most recently
     * modified.
     */
    public Future<ListReferenceCollection> getCreatedPlaylistsFuture(final CollectionRequestInfo info,
                                                                    final boolean fromCache, ExecutorService executorService) {
        if (info.hasUrl()) {
            return getBeatportCollectionFuture(info.getUrl(), fromCache, null, executorService, ListReferenceCollection.class);
        }
        Uri.Builder uriBuilder;
        // The current user has a dedicated /accounts/_me path, so no owner filter is needed for
        // them.
        if (info.isCurrentUser()) {
            uriBuilder = new Uri.Builder().path("/accounts/_me/lists/sounds");
        } else {
            uriBuilder = new Uri.Builder().path("/lists/sounds");
            uriBuilder.appendQueryParameter("owner", info.getUsername());
        }
        uriBuilder.appendQueryParameter("page_size", String.valueOf(info.getCount()));
        uriBuilder.appendQueryParameter("sort_by", "-modified"); // sort by most recently changed first
        uriBuilder.appendQueryParameter("page", String.valueOf(info.getPage()));
        return getCreatedPlaylistsFuture(uriBuilder.build().toString(), fromCache, executorService);
    }

    /**
     * Passes a cache time of 0, unlike the direct-URL branch above, and makes the URL absolute by
     * prepending the base URL.
     */
    public Future<ListReferenceCollection> getCreatedPlaylistsFuture(final String url, final boolean fromCache,
                                                                     ExecutorService executor) {
        // recurse ListReference collections to get the SoundListMetadata
        return getBeatportCollectionFuture(BeatportApi.getBaseUrl(context) + url, fromCache, 0, null, executor, ListReferenceCollection.class);
    }

    /**
     * Checks the minimum length from resources locally before any request. It then sends an
     * unauthenticated HEAD to /accounts/{username}: 404 means the name is free, 204 means it is
     * taken.
     */
    public UsernameAvailable isUsernameAvailable(String username) {
        int usernameMinLength = context.getResources().getInteger(R.integer.username_min);
        if (username.length() < usernameMinLength) {
            return UsernameAvailable.TOO_SHORT;
        } else {
            try {
                Response result = newApiCall()
                        .relativeUrl("/accounts/" + username)
                        .requestType(BeatportApi.RequestType.HEAD)
                        .authType(BeatportApi.AuthType.NoAuth)
                        .performApiCall();
                NetworkUtils.closeSafely(result);

                // A missing account (404) is what makes the name available.
                if (result.code() == 404) {
                    return UsernameAvailable.YES;
                }
                else if (result.code() == 204) {
                    return UsernameAvailable.NO;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (AccessManager.AccessException e) {
                e.printStackTrace();
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            // Any other status code, or any caught exception, gives NOT_SURE rather than a guess.
            return UsernameAvailable.NOT_SURE;
        }
    }

    /**
     * Four results: TOO_SHORT is decided locally before any request, while YES, NO and NOT_SURE
     * come from the server check.
     */
    public enum UsernameAvailable {
        YES, NO, NOT_SURE, TOO_SHORT
    }
}
