package com.lanvano.beatport.api;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.lanvano.beatport.utils.ImageUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Server addresses, endpoints and the request builder (ApiCall) every HTTP call of the app goes
 * through. The server is picked from the developer settings (DevSettingsActivity): the dummy server
 * URLs set at runtime, then the local address preference, then staging or production.
 */
public class BeatportApi {
    private static final String TAG = BeatportApi.class.getSimpleName();

    /**
     * Set by DevSettingsActivity.setupDummy*ServerUrl. They live only as long as the process; the
     * server choice itself is kept in the preferences.
     */
    public static String DUMMY_BASE_URL = null;
    public static String DUMMY_SEARCH_BASE_URL = null;
    public static String DUMMY_AMAZON_BASE_URL = null;

    static final String STAGING_BASE_URL = "https://apix-staging.example";
    static final String PRODUCTION_BASE_URL = "https://apix.example";
    private static final String SEARCH_PATH = "/search";
    private static final String MEDIA_PATH = "/media";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static String userAgent;

    /**
     * Base URL of the API, with no trailing "/".
     */
    public static String getBaseUrl(Context context) {
        int server = DevSettingsActivity.getServer(context);
        // The dummy URL is used only while the dummy server is chosen and a URL was set in this
        // process. Otherwise a local address preference wins over both staging and production.
        if (server == DevSettingsActivity.API_SERVER_DUMMY && isSet(DUMMY_BASE_URL)) {
            return normaliseBaseUrl(DUMMY_BASE_URL);
        }
        String localBaseUrl = DevSettingsActivity.getLocalBaseUrl(context);
        if (isSet(localBaseUrl)) {
            return normaliseBaseUrl(localBaseUrl);
        }
        if (server == DevSettingsActivity.API_SERVER_STAGING) {
            return STAGING_BASE_URL;
        }
        return PRODUCTION_BASE_URL;
    }

    /**
     * Absolute URL of the search resource, without a query.
     */
    public static String getBaseSearchUrl(Context context) {
        // With the dummy server, the dummy search URL comes first, then the dummy Amazon URL.
        // Without either, the search URL is the base URL plus "/search", and that base may itself
        // be the dummy one.
        if (DevSettingsActivity.getServer(context) == DevSettingsActivity.API_SERVER_DUMMY) {
            if (isSet(DUMMY_SEARCH_BASE_URL)) {
                return normaliseBaseUrl(DUMMY_SEARCH_BASE_URL);
            }
            if (isSet(DUMMY_AMAZON_BASE_URL)) {
                return normaliseBaseUrl(DUMMY_AMAZON_BASE_URL);
            }
        }
        return getBaseUrl(context) + SEARCH_PATH;
    }

    /**
     * Prefix of the image URLs that can be asked for in a given size (see
     * ThumborRequestTransformer).
     */
    public static String getBaseMediaUrl(Context context) {
        return getBaseUrl(context) + MEDIA_PATH;
    }

    /**
     * Names the client in the User-Agent header and in the "client" field of play reports.
     */
    public static synchronized String getUserAgent() {
        // Built once per process, since the Build values do not change while running. Being
        // synchronized, concurrent first calls build it only once.
        if (userAgent == null) {
            String agent = "AndroidApp (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " "
                    + Build.MODEL + ")";
            // Header values must be printable ASCII.
            StringBuilder builder = new StringBuilder(agent.length());
            for (int i = 0; i < agent.length(); i++) {
                char c = agent.charAt(i);
                // Characters outside 0x20 to 0x7e become '?', so a model name "Café" is sent as
                // "Caf?".
                builder.append(c >= 0x20 && c < 0x7f ? c : '?');
            }
            userAgent = builder.toString();
        }
        return userAgent;
    }

    private static boolean isSet(String value) {
        // A blank or whitespace-only value counts as unset.
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Adds "http://" when no scheme is given and removes trailing slashes, so "10.0.2.2:8080/"
     * becomes "http://10.0.2.2:8080".
     */
    private static String normaliseBaseUrl(String url) {
        String baseUrl = url.trim();
        if (!baseUrl.contains("://")) {
            baseUrl = "http://" + baseUrl;
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    public enum RequestType {
        GET, POST, PUT, PATCH, DELETE, HEAD
    }

    /**
     * UserAuth (the default of calls made with an AccessManager) sends the user's bearer token
     * when logged in and requires a valid one. LandingPageAuth and SearchAuth send it when there is
     * one but also work anonymously. NoAuth sends none.
     */
    public enum AuthType {
        UserAuth, NoAuth, LandingPageAuth, SearchAuth
    }

    /**
     * The "type" values the search endpoint takes.
     */
    public enum SearchResultFilter {
        ALL("all"),
        TRACKS("tracks"),
        MIXES("mixes"),
        ARTISTS("artists"),
        LABELS("labels"),
        EVENTS("events"),
        FANS("fans"),
        GENRES("genres");

        public final String typeString;

        SearchResultFilter(String typeString) {
            this.typeString = typeString;
        }
    }

    public static class Endpoints {
        public static String getMusicLandingPage(Context context) {
            return getBaseUrl(context) + "/lists/music";
        }

        public static String getShowsLandingPage(Context context) {
            return getBaseUrl(context) + "/landing/shows";
        }

        /**
         * Relative path; userKey is "_me" or a username.
         */
        public static String getAccountHearts(String userKey) {
            return "/accounts/" + userKey + "/hearts";
        }
    }

    /**
     * The terminal calls live here, in a class without type parameters, so they keep their generic
     * signatures on a raw ApiCall (members a raw type inherits from a non-generic superclass are not
     * erased).
     */
    public static abstract class ApiCallBase {
        final OkHttpClient client;
        final AccessManager accessManager;
        final Context context;

        BeatportDiskLruCache cache;
        String relativeUrl = "";
        boolean omitBaseUrl = false;
        boolean forceResponseFromCache = false;
        long fromCacheTime = 0;
        NetworkMonitor networkMonitor;
        AuthType authType;
        RequestType requestType = RequestType.GET;
        Map<String, Object> formBody;
        String jsonBody;
        final List<String[]> headers = new ArrayList<>();
        Class<?> errorClass;

        ApiCallBase(OkHttpClient client, AccessManager accessManager, Context context, AuthType authType) {
            this.client = client;
            this.accessManager = accessManager;
            this.context = context;
            this.authType = authType;
        }

        /**
         * Runs performApiCall(responseClass) on the executor; failures come out of Future.get() as
         * an ExecutionException around the original exception.
         */
        public <R> Future<R> performApiCallFuture(ExecutorService executor, final Class<R> responseClass) {
            // The call runs on an executor thread, so the access manager and cache are used from
            // that thread.
            return executor.submit(new Callable<R>() {
                @Override
                public R call() throws Exception {
                    return performApiCall(responseClass);
                }
            });
        }

        /**
         * Returns the response whatever its status, with its body unread; the caller closes it.
         * With an errorClass set, a non-2xx status throws a NetworkException instead.
         */
        public Response performApiCall() throws IOException, NetworkException, AccessManager.AccessException {
            String url = getUrl();
            // With forceResponseFromCache, this overload never goes to the network and always
            // throws a 504.
            if (forceResponseFromCache) {
                // Only parsed GET results are kept in the cache.
                throw notCached(url);
            }
            Response response = execute(url);
            // Without an errorClass, error statuses come back as ordinary responses, so the caller
            // must check the code.
            if (!response.isSuccessful() && errorClass != null) {
                throw createNetworkException(url, response);
            }
            return response;
        }

        /**
         * Parses a 2xx body into responseClass; Void and an empty body give null. Any other
         * status throws a NetworkException carrying the parsed errorClass model when one is set.
         */
        public <R> R performApiCall(Class<R> responseClass)
                throws IOException, NetworkException, AccessManager.AccessException {
            String url = getUrl();
            // The cache key is the full URL including its query, so entries fetched from different
            // servers are kept apart.
            boolean cacheable = cache != null && requestType == RequestType.GET && responseClass != Void.class;

            // The cache is read only when forced or when fromCacheTime is positive.
            if (cacheable && (forceResponseFromCache || fromCacheTime > 0)) {
                BeatportDiskLruCache.Entry entry = cache.get(url);
                // The age test is strict: with fromCacheTime 60000, an entry stored 59 s ago is
                // used and one stored 60 s ago is not.
                if (entry != null && (forceResponseFromCache
                        || System.currentTimeMillis() - entry.storedAt < fromCacheTime)) {
                    return parse(entry.body, responseClass);
                }
            }
            // A forced call that missed the cache, or that cannot be cached (no cache, not a GET,
            // or Void), ends here with a 504 and never reaches the network.
            if (forceResponseFromCache) {
                throw notCached(url);
            }

            Response response = execute(url);
            if (!response.isSuccessful()) {
                throw createNetworkException(url, response);
            }
            // The response is closed unread, which releases its connection.
            if (responseClass == Void.class) {
                closeQuietly(response);
                return null;
            }
            // The whole body is read into memory so the same text can be both parsed and cached. A
            // JsonParseException thrown by the parse propagates, and nothing is cached.
            String body = response.body().string();
            R result = parse(body, responseClass);
            // A null result from an empty body is not cached, so an empty answer is fetched again
            // next time.
            if (cacheable && result != null) {
                try {
                    cache.put(url, body);
                } catch (IOException e) {
                    Log.w(TAG, "Could not cache " + url + ": " + e);
                }
            }
            return result;
        }

        private <R> R parse(String body, Class<R> responseClass) {
            if (body == null || body.trim().isEmpty()) {
                return null;
            }
            Gson gson = BeatportGson.createGson(context);
            return gson.fromJson(body, responseClass);
        }

        private String getUrl() {
            return omitBaseUrl ? relativeUrl : getBaseUrl(context) + relativeUrl;
        }

        private NetworkException notCached(String url) {
            // 504 is what HTTP caches answer to a cache-only request they cannot satisfy.
            NetworkException exception = new NetworkException(504, url);
            exception.setMessage("No cached response");
            return exception;
        }

        private NetworkException createNetworkException(String url, Response response) {
            NetworkException exception = new NetworkException(response.code(), url);
            exception.setMessage(response.message());
            exception.setHeaders(response.headers());
            // An unreadable error body, or one that does not parse, leaves the error model unset.
            // The exception is thrown either way.
            if (errorClass != null) {
                try {
                    String errorBody = response.body().string();
                    if (!errorBody.trim().isEmpty()) {
                        exception.setErrorModel(BeatportGson.createGson(context).fromJson(errorBody, errorClass));
                    }
                } catch (IOException | JsonParseException e) {
                    Log.w(TAG, "Unreadable error body from " + url + ": " + e);
                }
            }
            // The response is closed here, so the caller gets only the exception.
            closeQuietly(response);
            return exception;
        }

        /**
         * Sends the request, refreshing the user's token when it has expired and once more when
         * the server answers 401.
         */
        private Response execute(String url) throws IOException, AccessManager.AccessException {
            // With an explicit Authorization header, no token is added and nothing is refreshed. A
            // 401 is then returned as is.
            boolean explicitAuthorization = hasHeader("Authorization");
            boolean userAuth = authType == AuthType.UserAuth;
            boolean optionalUserAuth = authType == AuthType.LandingPageAuth || authType == AuthType.SearchAuth;
            boolean sendsToken = !explicitAuthorization && accessManager != null && (userAuth || optionalUserAuth);

            String token = null;
            // When logged out, no token is sent. A 401 under UserAuth then throws an
            // AccessException further down.
            if (sendsToken && accessManager.isLoggedIn()) {
                token = currentToken();
                // Under the optional auth types, a failed refresh does not stop the call. Whatever
                // token is held afterwards is sent.
                if (isExpired() && !refreshToken(token) && userAuth) {
                    throw new AccessManager.AccessException("Access token could not be refreshed");
                }
                token = currentToken();
            }

            Response response = send(url, token);
            // Only one retry is made, so a second 401 is never refreshed again.
            if (response.code() == 401 && sendsToken) {
                // A 401 on a request sent without a token is not retried, since there is nothing
                // to refresh.
                if (token != null) {
                    closeQuietly(response);
                    if (refreshToken(token)) {
                        response = send(url, currentToken());
                    } else if (userAuth) {
                        throw new AccessManager.AccessException("Access token was refused and could not be refreshed");
                    } else {
                        // The optional auth types fall back to an anonymous request.
                        response = send(url, null);
                    }
                }
                // Under UserAuth a final 401 throws. The optional auth types return the 401
                // response to the caller.
                if (response.code() == 401 && userAuth) {
                    closeQuietly(response);
                    throw new AccessManager.AccessException("Not authorized for " + url);
                }
            }
            return response;
        }

        private boolean isExpired() {
            AccessConfig accessConfig = accessManager.getAccessConfig();
            // expiresAt is compared in epoch milliseconds and counts as expired from that instant
            // on. A missing config never counts as expired.
            return accessConfig != null && accessConfig.getExpiresAt() <= System.currentTimeMillis();
        }

        /**
         * Refreshes the token unless another call already replaced the rejected one. Holding the
         * access manager's lock (its methods are synchronized on it) keeps parallel calls from
         * refreshing one after another.
         */
        private boolean refreshToken(String rejectedToken) {
            synchronized (accessManager) {
                String token = currentToken();
                // For example, two calls both get a 401 with token A. The first refreshes it to B.
                // The second then finds B, which differs from A and is unexpired, and reuses it
                // without a second refresh.
                if (token != null && !token.equals(rejectedToken) && !isExpired()) {
                    return true;
                }
                return accessManager.updateAccessToken();
            }
        }

        private String currentToken() {
            if (!accessManager.isLoggedIn()) {
                return null;
            }
            AccessConfig accessConfig = accessManager.getAccessConfig();
            return accessConfig != null ? accessConfig.access_token : null;
        }

        private Response send(String url, String token) throws IOException {
            Request.Builder builder = new Request.Builder().url(url);
            for (String[] header : headers) {
                builder.addHeader(header[0], header[1]);
            }
            if (token != null) {
                builder.header("Authorization", "Bearer " + token);
            }
            // GET, DELETE and HEAD are always sent without a body.
            builder.method(requestType.name(), createBody());

            // The monitor counts each send, so a retried call counts twice. execute returns once
            // the headers arrive, so the connection is marked finished before the body is read.
            // The finally block also runs when execute throws.
            if (networkMonitor != null) {
                networkMonitor.addConnection();
            }
            try {
                return client.newCall(builder.build()).execute();
            } finally {
                if (networkMonitor != null) {
                    networkMonitor.finishConnection();
                }
            }
        }

        private RequestBody createBody() {
            if (requestType != RequestType.POST && requestType != RequestType.PUT
                    && requestType != RequestType.PATCH) {
                return null;
            }
            // A JSON body takes precedence over a form body when both are set.
            if (jsonBody != null) {
                return RequestBody.create(JSON_TYPE, jsonBody);
            }
            if (formBody == null || formBody.isEmpty()) {
                // OkHttp rejects POST, PUT and PATCH without a body, so an empty one is sent.
                return RequestBody.create(null, new byte[0]);
            }
            // A single File value switches the whole body to multipart.
            boolean hasFile = false;
            for (Object value : formBody.values()) {
                if (value instanceof File) {
                    hasFile = true;
                    break;
                }
            }
            if (!hasFile) {
                FormEncodingBuilder builder = new FormEncodingBuilder();
                for (Map.Entry<String, Object> field : formBody.entrySet()) {
                    // Null values are left out of the form.
                    if (field.getValue() != null) {
                        builder.add(field.getKey(), String.valueOf(field.getValue()));
                    }
                }
                return builder.build();
            }
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Map.Entry<String, Object> field : formBody.entrySet()) {
                Object value = field.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    if (file.isFile()) {
                        builder.addFormDataPart(field.getKey(), file.getName(),
                                RequestBody.create(ImageUtils.getImageMimeType(context, file), file));
                    } else {
                        // A File that is no file (new File("")) clears the field.
                        builder.addFormDataPart(field.getKey(), "");
                    }
                } else if (value != null) {
                    builder.addFormDataPart(field.getKey(), String.valueOf(value));
                }
            }
            return builder.build();
        }

        private boolean hasHeader(String name) {
            for (String[] header : headers) {
                // Header names are matched case-insensitively, as HTTP treats them.
                if (header[0].equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }

        private static void closeQuietly(Response response) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    body.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }

    /**
     * Builds one request. The setters return the raw type, so callers may hold either ApiCall or
     * ApiCall&lt;T&gt;.
     */
    public static class ApiCall<T> extends ApiCallBase {

        /**
         * Calls made with an AccessManager default to UserAuth.
         */
        public ApiCall(OkHttpClient client, AccessManager accessManager, Context context) {
            super(client, accessManager, context, AuthType.UserAuth);
        }

        /**
         * Without an AccessManager no token is ever sent, whatever auth type is set later.
         */
        public ApiCall(OkHttpClient client, Context context) {
            super(client, null, context, AuthType.NoAuth);
        }

        /**
         * A null cache turns caching off for this call.
         */
        public ApiCall cache(BeatportDiskLruCache cache) {
            this.cache = cache;
            return this;
        }

        public ApiCall relativeUrl(String relativeUrl) {
            this.relativeUrl = relativeUrl;
            return this;
        }

        /**
         * True when relativeUrl is already absolute.
         */
        public ApiCall omitBaseUrl(boolean omitBaseUrl) {
            this.omitBaseUrl = omitBaseUrl;
            return this;
        }

        /**
         * True answers from the disk cache only, whatever the age of the entry.
         */
        public ApiCall forceResponseFromCache(boolean forceResponseFromCache) {
            this.forceResponseFromCache = forceResponseFromCache;
            return this;
        }

        /**
         * A cached GET younger than this many milliseconds is used instead of the network; 0
         * always goes to the network.
         */
        public ApiCall fromCacheTime(long fromCacheTime) {
            this.fromCacheTime = fromCacheTime;
            return this;
        }

        public ApiCall networkActivityManager(NetworkMonitor networkMonitor) {
            this.networkMonitor = networkMonitor;
            return this;
        }

        public ApiCall authType(AuthType authType) {
            this.authType = authType;
            return this;
        }

        public ApiCall requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        /**
         * Sent form encoded, or as multipart form data when a value is a File.
         */
        public ApiCall formBody(Map<String, Object> formBody) {
            // Fields are sent in the map's iteration order.
            this.formBody = formBody;
            return this;
        }

        public ApiCall jsonBody(String jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        /**
         * An explicit Authorization header replaces the one the auth type would add.
         */
        public ApiCall addHeader(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        public ApiCall errorClass(Class<?> errorClass) {
            this.errorClass = errorClass;
            return this;
        }
    }
}
