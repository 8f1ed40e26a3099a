/*
 * Stand-in (test support): a small working replacement of the app's HTTP JSON API server, which
 * cannot be reached here. It answers the endpoints the app calls (OAuth tokens, accounts,
 * catalogue, hearts, playlists, landing pages, search, streams, plays, tracking pixels, images)
 * with real logic over stubs/data/catalogue.json, and serves generated audio and images.
 *
 * In-process:  StubServer server = StubServer.start(0);  ...  server.baseUrl();  server.stop();
 * Alone:       java -cp <classes>:<gson.jar> stubserver.StubServer [port] [catalogue.json]
 *
 * Plain Java 8 with com.sun.net.httpserver and Gson; binds 127.0.0.1 only.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.empty;
import static stubserver.Http.json;
import static stubserver.Http.o;

/**
 * Answers HTTP requests with JSON built over one Catalogue, plus generated WAV audio and PNG
 * images. handle records the path and headers, trims trailing slashes and passes a Req to
 * dispatch. dispatch walks the routes in the order addRoutes registered them; the first route
 * whose pattern and method both match wins. A path that matches only under other methods gets 405,
 * and any other path gets 404. JSON routes run while holding the catalogue's monitor, after
 * authenticate sets req.user; media and tracker routes skip that lock. reset swaps in a freshly
 * loaded Api and catalogue, so in-flight requests keep the one they read.
 */
public class StubServer {

    /** Relative path of the catalogue data, looked up from the working directory upwards. */
    public static final String DEFAULT_DATA_PATH = "stubs/data/catalogue.json";
    /** System property that names the catalogue file instead. */
    public static final String DATA_PROPERTY = "stubserver.data";

    private interface Handler {
        Reply handle(Api api, Req req) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        /** JSON routes run while holding the catalogue's monitor; media routes do not. */
        final boolean locked;

        Route(String method, String regex, Handler handler, boolean locked) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
            this.locked = locked;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String dataJson;
    private final String baseUrl;
    private final long startedAt;
    private final List<Route> routes = new ArrayList<>();
    private volatile Api api;
    private volatile int tokenLifetimeSeconds;
    private volatile String countryCode;
    private volatile int maxListItems;
    private volatile int searchPageSize = 100;
    private final List<String> receivedPaths = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> trackerHits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> plays = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Headers> lastHeaders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> audioCache = new ConcurrentHashMap<>();
    private final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();

    private StubServer(int port, String dataJson) throws IOException {
        this.dataJson = dataJson;
        this.startedAt = Dates.nowMillis();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        Catalogue catalogue = Catalogue.load(dataJson, startedAt);
        this.tokenLifetimeSeconds = catalogue.token_lifetime_seconds;
        this.countryCode = catalogue.country_code;
        this.maxListItems = catalogue.max_list_items;
        this.api = new Api(this, catalogue, baseUrl);
        addRoutes();
        final AtomicInteger count = new AtomicInteger();
        this.executor = new ThreadPoolExecutor(32, 32, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    // region public API

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the default catalogue file. */
    public static StubServer start(int port) throws IOException {
        return start(port, findData());
    }

    /** Starts a server on 127.0.0.1 with the given catalogue file. */
    public static StubServer start(int port, File data) throws IOException {
        return new StubServer(port, new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Restores the seed data (accounts, passwords, tokens, hearts, playlists, plays, uploads) and
     * clears the recorded requests. Token lifetime, country code and
     * playlist size limit keep their set values.
     */
    public void reset() {
        api = new Api(this, Catalogue.load(dataJson, startedAt), baseUrl);
        receivedPaths.clear();
        trackerHits.clear();
        plays.clear();
        lastHeaders.clear();
    }

    /** Lifetime of access tokens issued from now on (expires_in). Default from the data: 3600. */
    public void setTokenLifetimeSeconds(int seconds) {
        tokenLifetimeSeconds = seconds;
    }

    public int tokenLifetimeSeconds() {
        return tokenLifetimeSeconds;
    }

    /** Makes every access token issued so far expired; refresh tokens stay valid. */
    public void expireAccessTokens() {
        Catalogue c = api.c;
        synchronized (c) {
            for (Catalogue.Token token : c.accessTokens.values()) {
                token.expiresAt = Dates.nowMillis() - 1;
            }
        }
    }

    /** Country reported by /accounts/_geolocation and used for territory restrictions. */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String countryCode() {
        return countryCode;
    }

    /**
     * Most sounds a playlist may hold (default from the data: 100). The catalogue has fewer
     * sounds than that, so a test lowers it to reach the "list cannot contain more than" error.
     */
    public void setMaxListItems(int max) {
        maxListItems = max;
    }

    public int maxListItems() {
        return maxListItems;
    }

    /**
     * Largest search page (default 100); no search type has more than 10 hits in the catalogue, so
     * a test lowers it to get a second page.
     */
    public void setSearchPageSize(int size) {
        searchPageSize = size;
    }

    public int searchPageSize() {
        return searchPageSize;
    }

    /** Every request received, in order, as "path" or "path?query" (path decoded, query raw). */
    public List<String> receivedPaths() {
        synchronized (receivedPaths) {
            return new ArrayList<>(receivedPaths);
        }
    }

    /** The tracking pixel and click URLs hit (path and query, under /track/). */
    public List<String> trackerHits() {
        synchronized (trackerHits) {
            return new ArrayList<>(trackerHits);
        }
    }

    /** A header of the last request received for a path (without the query), or null. */
    public String lastHeader(String path, String name) {
        Headers headers = lastHeaders.get(path);
        return headers == null ? null : headers.getFirst(name);
    }

    /** Plays and play events posted, e.g. "play sound=1001 id=... {type=start, ...}". */
    public List<String> plays() {
        synchronized (plays) {
            return new ArrayList<>(plays);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Stub API server on " + server.baseUrl());
        System.out.println("Users: demo/demo1234, newbie/newbie1234, claimer/claim1234, beatstaff/staff1234, raverjo/raver1234");
    }

    // endregion

    void recordPlay(String line) {
        plays.add(line);
    }

    private static File findData() throws FileNotFoundException {
        String property = System.getProperty(DATA_PROPERTY);
        if (property != null && !property.isEmpty()) {
            return new File(property);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, DEFAULT_DATA_PATH);
            if (candidate.isFile()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new FileNotFoundException(DEFAULT_DATA_PATH + " not found from " + System.getProperty("user.dir")
                + "; set -D" + DATA_PROPERTY + "=<file>");
    }

    // region routes

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler, true));
    }

    private void addRoutes() {
        route("POST", "/oauth/token", (a, r) -> a.token(r));

        route("GET", "/accounts/_geolocation", (a, r) -> a.geolocation(r));
        route("GET", "/accounts/_me", (a, r) -> a.getMe(r));
        route("PATCH", "/accounts/_me", (a, r) -> a.patchMe(r));
        route("POST", "/accounts/_me/password", (a, r) -> a.changePassword(r));
        route("POST", "/accounts/password/reset", (a, r) -> a.resetPassword(r));
        route("GET", "/accounts/_me/lists/sounds", (a, r) -> a.myLists(r));
        route("GET", "/accounts/([^/]+)/hearts", (a, r) -> a.hearts(r));
        route("GET", "/accounts/([^/]+)", (a, r) -> a.accountExists(r));
        route("POST", "/profiles/claim", (a, r) -> a.claimProfile(r));

        route("GET", "/genres", (a, r) -> a.genres(r));

        route("GET", "/sounds", (a, r) -> a.sounds(r));
        route("GET", "/sounds/([^/]+)", (a, r) -> a.sound(r));
        route("GET", "/sounds/([^/]+)/stream", (a, r) -> a.stream(r));
        route("POST", "/sounds/([^/]+)/plays", (a, r) -> a.postPlay(r));
        route("POST", "/sounds/([^/]+)/plays/([^/]+)/events", (a, r) -> a.postPlayEvent(r));

        route("GET", "/artists", (a, r) -> a.artists(r));
        route("GET", "/artists/([^/]+)", (a, r) -> a.artist(r));
        route("PATCH", "/artists/([^/]+)", (a, r) -> a.patchProfile(r, "artists"));
        route("GET", "/labels", (a, r) -> a.labels(r));
        route("GET", "/labels/([^/]+)", (a, r) -> a.label(r));
        route("PATCH", "/labels/([^/]+)", (a, r) -> a.patchProfile(r, "labels"));
        route("GET", "/brands", (a, r) -> a.brands(r));
        route("GET", "/brands/([^/]+)", (a, r) -> a.brand(r));
        route("PATCH", "/brands/([^/]+)", (a, r) -> a.patchProfile(r, "brands"));
        route("GET", "/fans", (a, r) -> a.fans(r));
        route("POST", "/fans", (a, r) -> a.signUp(r));
        route("GET", "/fans/([^/]+)", (a, r) -> a.fan(r));
        route("PATCH", "/fans/([^/]+)", (a, r) -> a.patchProfile(r, "fans"));

        String[][] heartable = {{"sounds", "sound"}, {"artists", "artist"}, {"labels", "label"},
                {"brands", "brand"}, {"lists/sounds", "soundlist"}};
        for (final String[] h : heartable) {
            route("POST", "/" + h[0] + "/([^/]+)/heart", (a, r) -> a.heart(r, h[1]));
            route("DELETE", "/" + h[0] + "/([^/]+)/heart", (a, r) -> a.unheart(r, h[1]));
        }

        route("GET", "/events", (a, r) -> a.events(r));
        route("GET", "/events/([^/]+)", (a, r) -> a.event(r));
        route("GET", "/events/([^/]+)/performances", (a, r) -> a.performances(r));

        route("GET", "/search", (a, r) -> a.search(r));

        route("GET", "/lists/sounds", (a, r) -> a.soundLists(r));
        route("POST", "/lists/sounds", (a, r) -> a.createList(r));
        route("GET", "/lists/sounds/([^/]+)", (a, r) -> a.getList(r));
        route("PATCH", "/lists/sounds/([^/]+)", (a, r) -> a.patchList(r));
        route("DELETE", "/lists/sounds/([^/]+)", (a, r) -> a.deleteList(r));
        route("GET", "/lists/sounds/([^/]+)/metadata", (a, r) -> a.listMetadata(r));
        route("POST", "/lists/sounds/([^/]+)/items", (a, r) -> a.addItems(r));
        route("PUT", "/lists/sounds/([^/]+)/items", (a, r) -> a.replaceItems(r));
        route("GET", "/lists/genre_groups/([^/]+)", (a, r) -> a.genreGroup(r));
        route("GET", "/lists/(genre_groups/[^/]+)/metadata", (a, r) -> a.sectionMetadata(r));
        route("GET", "/lists/([^/]+)", (a, r) -> a.listById(r));
        route("GET", "/lists/([^/]+)/metadata", (a, r) -> a.sectionMetadata(r));
        route("GET", "/landing/shows", (a, r) -> a.showsLanding(r));

        routes.add(new Route("GET", "/media/audio/([^/]+)\\.wav", (a, r) -> audio(a, r), false));
        routes.add(new Route("GET", "/media/(?:(\\d+)x(\\d+)/)?images/([a-z]+)/([^/]+)\\.png", (a, r) -> image(a, r), false));
        routes.add(new Route("GET", "/media/(?:\\d+x\\d+/)?uploads/([^/]+)", (a, r) -> upload(a, r), false));
        routes.add(new Route("GET", "/track/.*", (a, r) -> {
            trackerHits.add(r.path + (r.rawQuery != null ? "?" + r.rawQuery : ""));
            return empty(204);
        }, false));
    }

    // endregion

    // region dispatch

    private void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            receivedPaths.add(path + (rawQuery != null ? "?" + rawQuery : ""));
            lastHeaders.put(path, exchange.getRequestHeaders());
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = readAll(exchange.getRequestBody());
            Req req = new Req(method, path, rawQuery, exchange.getRequestHeaders(), body);
            Reply reply;
            try {
                reply = dispatch(req);
            } catch (Http.ApiError e) {
                reply = e.reply;
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = json(500, o("detail", "Stub server error: " + e));
            }
            send(exchange, reply, method.equals("HEAD"));
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Req req) throws IOException {
        String method = req.method.equals("HEAD") ? "GET" : req.method;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            String[] vars = new String[m.groupCount()];
            for (int i = 0; i < vars.length; i++) {
                vars[i] = m.group(i + 1);
            }
            req.vars = vars;
            Api current = api;
            if (!route.locked) {
                return route.handler.handle(current, req);
            }
            synchronized (current.c) {
                authenticate(current.c, req);
                return route.handler.handle(current, req);
            }
        }
        if (pathKnown) {
            return json(405, o("detail", "Method \"" + req.method + "\" not allowed."));
        }
        return json(404, o("detail", "Not found."));
    }

    /** Sets req.user for a valid bearer token; an unknown or expired one only marks the request. */
    private static void authenticate(Catalogue c, Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return;
        }
        Catalogue.Token token = c.accessTokens.get(auth.substring(7).trim());
        if (token != null && token.expiresAt > Dates.nowMillis() && c.users.contains(token.user)) {
            req.user = token.user;
        } else {
            req.badToken = true;
        }
    }

    private static void send(HttpExchange exchange, Reply reply, boolean head) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            headers.set(e.getKey(), e.getValue());
        }
        if (reply.contentType != null) {
            headers.set("Content-Type", reply.contentType);
        }
        byte[] body = reply.body;
        if (head || reply.code == 204 || reply.code == 304) {
            if (head && body != null && reply.code != 204) {
                headers.set("Content-Length", String.valueOf(body.length));
            }
            exchange.sendResponseHeaders(reply.code, -1);
        } else if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.sendResponseHeaders(reply.code, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // endregion

    // region media

    /** GET /media/audio/{id}.wav with Range support (206 and Content-Range). */
    private Reply audio(Api a, Req req) {
        final Catalogue.Sound sound;
        synchronized (a.c) {
            sound = a.c.sound(req.var(0));
        }
        if (sound == null) {
            return json(404, o("detail", "Not found."));
        }
        byte[] wav = audioCache.computeIfAbsent(sound.id + ":" + sound.tone_hz + ":" + sound.duration_ms,
                k -> Media.wav(sound.tone_hz, sound.duration_ms));
        String range = req.header("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            return mediaReply(200, "audio/wav", wav).header("Accept-Ranges", "bytes");
        }
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        long length = wav.length;
        long start, end;
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return rangeNotSatisfiable(length);
        }
        if (m.group(1).isEmpty()) {
            long suffix = Long.parseLong(m.group(2));
            start = Math.max(0, length - suffix);
            end = length - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(m.group(2)));
        }
        if (start >= length || start > end) {
            return rangeNotSatisfiable(length);
        }
        byte[] part = Arrays.copyOfRange(wav, (int) start, (int) end + 1);
        return mediaReply(206, "audio/wav", part).header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + length);
    }

    private static Reply rangeNotSatisfiable(long length) {
        return Http.bytes(416, null, null).header("Content-Range", "bytes */" + length).header("Accept-Ranges", "bytes");
    }

    private static Reply mediaReply(int code, String type, byte[] body) {
        return Http.bytes(code, type, body).header("Cache-Control", "public, max-age=86400");
    }

    /** GET /media[/{w}x{h}]/images/{kind}/{id}.png: a generated placeholder. */
    private Reply image(Api a, Req req) {
        int width = req.var(0) != null ? Integer.parseInt(req.var(0)) : 0;
        int height = req.var(1) != null ? Integer.parseInt(req.var(1)) : 0;
        if (width <= 0 && height <= 0) {
            width = height = 300;
        } else if (width <= 0) {
            width = height;
        } else if (height <= 0) {
            height = width;
        }
        width = Math.min(width, 1024);
        height = Math.min(height, 1024);
        final String kind = req.var(2);
        final String id = req.var(3);
        String colorHex = null;
        synchronized (a.c) {
            if ((kind.equals("sounds") || kind.equals("waveforms")) && a.c.sound(id) != null
                    && !a.c.sound(id).genres.isEmpty() && a.c.genre(a.c.sound(id).genres.get(0)) != null) {
                colorHex = a.c.genre(a.c.sound(id).genres.get(0)).color;
            } else if (kind.equals("genres") && a.c.genre(id) != null) {
                colorHex = a.c.genre(id).color;
            } else if (kind.equals("lists") && a.c.list(id) != null) {
                colorHex = a.c.list(id).color;
            }
        }
        final int rgb = Media.color(colorHex, (kind + "/" + id).hashCode());
        final int w = width, h = height;
        byte[] png = imageCache.computeIfAbsent(w + "x" + h + "/" + kind + "/" + id + "/" + rgb,
                k -> Media.png(w, h, rgb, (kind + "/" + id).hashCode() >>> 3));
        return mediaReply(200, "image/png", png);
    }

    /** GET /media/uploads/{name}: an image uploaded with a profile PATCH. */
    private Reply upload(Api a, Req req) {
        byte[] data;
        String type;
        synchronized (a.c) {
            data = a.c.uploads.get(req.var(0));
            type = a.c.uploadTypes.get(req.var(0));
        }
        if (data == null) {
            return json(404, o("detail", "Not found."));
        }
        return mediaReply(200, type, data);
    }

    // endregion
}
