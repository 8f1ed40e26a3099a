/*
 * Stand-in (test support): the endpoint handlers of the stub API server that replaces the app's
 * HTTP JSON API (see StubServer for the route table). OAuth tokens, accounts, catalogue objects
 * and their collections, hearts, playlists, landing pages, search, streams and plays, all worked
 * out from the Catalogue. Handlers run while the server holds the catalogue's monitor.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Http.Reply;
import static stubserver.Http.Req;
import static stubserver.Http.a;
import static stubserver.Http.detail;
import static stubserver.Http.empty;
import static stubserver.Http.error;
import static stubserver.Http.json;
import static stubserver.Http.notFound;
import static stubserver.Http.o;

final class Api {

    private static final String USERNAME_PATTERN = "[A-Za-z0-9_.-]{3,30}";
    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final StubServer server;
    final Catalogue c;
    final Render r;
    final String b;

    Api(StubServer server, Catalogue catalogue, String baseUrl) {
        this.server = server;
        this.c = catalogue;
        this.b = baseUrl;
        this.r = new Render(baseUrl, catalogue);
    }

    // region helpers

    Catalogue.User me(Req req) {
        if (req.user == null) {
            throw detail(401, req.badToken ? "Invalid or expired token." : "Authentication credentials were not provided.");
        }
        return req.user;
    }

    private static boolean truthy(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"));
    }

    private static boolean contains(String haystack, String needle) {
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private Date now() {
        return new Date();
    }

    /**
     * The paging envelope: url (this page), next, previous, page_size, count and the page's items.
     * Query values are kept (the last of a repeated key wins); page is dropped from url on page 1.
     */
    JsonObject paged(Req req, List<? extends JsonElement> all, int defaultSize) {
        int size = defaultSize;
        if (req.has("page_size")) {
            try {
                size = Integer.parseInt(req.q("page_size"));
            } catch (NumberFormatException e) {
                size = defaultSize;
            }
        }
        size = Math.max(1, Math.min(100, size));
        int page = 1;
        if (req.has("page")) {
            try {
                page = Integer.parseInt(req.q("page"));
            } catch (NumberFormatException e) {
                throw detail(404, "Invalid page.");
            }
        }
        int last = Math.max(1, (all.size() + size - 1) / size);
        if (page < 1 || page > last) {
            throw detail(404, "Invalid page.");
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            items.add(all.get(i));
        }
        return o("url", pageUrl(req, page), "next", page < last ? pageUrl(req, page + 1) : null,
                "previous", page > 1 ? pageUrl(req, page - 1) : null,
                "page_size", size, "count", all.size(), "items", items);
    }

    private String pageUrl(Req req, int page) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>(req.query);
        params.remove("page");
        if (page > 1) {
            params.put("page", String.valueOf(page));
        }
        String query = Http.queryString(params);
        return b + req.path + (query.isEmpty() ? "" : "?" + query);
    }

    // endregion

    // region OAuth

    Reply token(Req req) {
        String auth = req.header("Authorization");
        String expected = c.client.id + ":" + c.client.secret;
        boolean clientOk = false;
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                clientOk = decoded.equals(expected);
            } catch (IllegalArgumentException e) {
                clientOk = false;
            }
        }
        if (!clientOk) {
            return json(401, o("error", "invalid_client"));
        }
        Map<String, String> form = req.form();
        String grant = form.get("grant_type");
        Catalogue.User user;
        if ("password".equals(grant)) {
            String username = form.get("username");
            String password = form.get("password");
            if (username == null || password == null) {
                return json(400, o("error", "invalid_request", "error_description", "Request is missing username or password."));
            }
            user = c.userByLogin(username);
            if (user == null || !user.password.equals(password)) {
                return json(400, o("error", "invalid_grant", "error_description", "Invalid credentials given."));
            }
        } else if ("refresh_token".equals(grant)) {
            String refresh = form.get("refresh_token");
            user = refresh != null ? c.refreshTokens.remove(refresh) : null;
            if (user == null) {
                return json(400, o("error", "invalid_grant"));
            }
        } else {
            return json(400, o("error", "unsupported_grant_type"));
        }
        int lifetime = server.tokenLifetimeSeconds();
        String access = c.newToken();
        String refresh = c.newToken();
        c.accessTokens.put(access, new Catalogue.Token(user, Dates.nowMillis() + lifetime * 1000L));
        c.refreshTokens.put(refresh, user);
        return json(200, o("access_token", access, "token_type", "Bearer", "expires_in", lifetime,
                "refresh_token", refresh, "scope", "read write"));
    }

    // endregion

    // region accounts

    Reply geolocation(Req req) {
        String address = req.header("X-Remote-Address");
        // The country code is the server's configured value rather than a lookup of the caller's
        // address, and without an X-Remote-Address header the reply carries a fixed loopback
        // address in this stub.
        return json(200, o("country_code", server.countryCode(), "remote_address", address != null ? address : "127.0.0.1"));
    }

    Reply getMe(Req req) {
        return json(200, r.account(me(req)));
    }

    Reply patchMe(Req req) {
        Catalogue.User user = me(req);
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) {
            return json(400, o("detail", "JSON object expected."));
        }
        JsonObject patch = body.getAsJsonObject();
        String newName = null;
        if (patch.has("username") && !patch.get("username").isJsonNull()) {
            newName = patch.get("username").getAsString().trim();
            if (!newName.matches(USERNAME_PATTERN)) {
                return json(400, o("username", a("Enter a valid username of 3 to 30 letters, digits or . _ -")));
            }
            if (!newName.equalsIgnoreCase(user.username) && c.usernameTaken(newName)) {
                return json(400, o("username", a("A user with that username already exists.")));
            }
        }
        if (patch.has("display_name") && !patch.get("display_name").isJsonNull()
                && patch.get("display_name").getAsString().length() > 50) {
            return json(400, o("display_name", a("Ensure this field has no more than 50 characters.")));
        }
        if (newName != null && !newName.equals(user.username)) {
            c.renameUser(user, newName);
        }
        if (patch.has("display_name") && !patch.get("display_name").isJsonNull()) {
            user.display_name = patch.get("display_name").getAsString();
        }
        if (patch.has("is_public") && !patch.get("is_public").isJsonNull()) {
            user.is_public = patch.get("is_public").getAsBoolean();
        }
        if (patch.has("birthday")) {
            user.birthday = patch.get("birthday");
        }
        if (patch.has("preferences") && patch.get("preferences").isJsonObject()) {
            JsonObject prefs = patch.getAsJsonObject("preferences");
            if (prefs.has("receive_emails") && !prefs.get("receive_emails").isJsonNull()) {
                user.receive_emails = prefs.get("receive_emails").getAsBoolean();
            }
        }
        user.modified = now();
        return json(200, r.account(user));
    }

    Reply changePassword(Req req) {
        Catalogue.User user = me(req);
        Map<String, String> form = req.form();
        String oldPassword = form.get("old_password");
        String password = form.get("password");
        if (oldPassword == null || !oldPassword.equals(user.password)) {
            return json(400, o("old_password", a("Wrong password."), "message", "The current password is not correct."));
        }
        if (password == null || password.length() < 6) {
            return json(400, o("password", a("Ensure this field has at least 6 characters."),
                    "message", "The new password must have at least 6 characters."));
        }
        user.password = password;
        return empty(204);
    }

    Reply resetPassword(Req req) {
        String email = req.form().get("email");
        if (email == null || !email.trim().matches(EMAIL_PATTERN)) {
            return json(400, o("email", a("Enter a valid email address."), "detail", "Enter a valid email address."));
        }
        // In this stub no account is looked up and no e-mail is sent: any well-formed address gets
        // the same 202 reply, although the reply says a reset e-mail went out.
        return json(202, o("detail", "If an account uses this address, a reset e-mail has been sent."));
    }

    /** HEAD (or GET) /accounts/{name}: 204 when the name is taken, 404 when it is free. */
    Reply accountExists(Req req) {
        return c.usernameTaken(req.var(0)) ? empty(204) : Http.empty(404);
    }

    Reply signUp(Req req) {
        Map<String, String> form = req.form();
        String username = form.get("username") != null ? form.get("username").trim() : "";
        String email = form.get("email") != null ? form.get("email").trim() : "";
        String password = form.get("password") != null ? form.get("password") : "";
        JsonObject errors = new JsonObject();
        if (username.isEmpty()) {
            errors.add("username", a("This field may not be blank."));
        } else if (!username.matches(USERNAME_PATTERN)) {
            errors.add("username", a("Enter a valid username of 3 to 30 letters, digits or . _ -"));
        } else if (c.usernameTaken(username)) {
            errors.add("username", a("A user with that username already exists."));
        }
        if (email.isEmpty()) {
            errors.add("email", a("This field may not be blank."));
        } else if (!email.matches(EMAIL_PATTERN)) {
            errors.add("email", a("Enter a valid email address."));
        } else if (c.userByLogin(email) != null) {
            errors.add("email", a("This field must be unique."));
        }
        if (password.length() < 6) {
            errors.add("password", a("Ensure this field has at least 6 characters."));
        }
        if (errors.size() > 0) {
            return json(400, errors);
        }
        Catalogue.User user = new Catalogue.User();
        user.person_id = c.nextPersonId++;
        user.username = username;
        user.email = email;
        user.password = password;
        user.display_name = "";
        user.is_public = false;
        user.created_days_ago = 0;
        user.modified = now();
        c.users.add(user);
        return json(201, r.fan(user));
    }

    Reply claimProfile(Req req) {
        Catalogue.User user = me(req);
        String username = req.form().get("username");
        Catalogue.Artist unclaimed = user.unclaimed_profile != null ? c.artist(user.unclaimed_profile) : null;
        if (unclaimed == null) {
            return json(400, o("detail", "There is no profile to claim."));
        }
        if (username == null || (!username.equalsIgnoreCase(user.username) && !username.equalsIgnoreCase(unclaimed.username))) {
            return json(400, o("username", a("Choose your own username or the one of the profile you claim.")));
        }
        if (username.equalsIgnoreCase(unclaimed.username)) {
            c.renameUser(user, unclaimed.username);
            user.artistProfile = unclaimed;
            unclaimed.claimedBy = user;
            unclaimed.unclaimed = false;
            if (unclaimed.display_name != null) {
                user.display_name = unclaimed.display_name;
            }
        }
        user.unclaimed_profile = null;
        user.is_public = true;
        user.modified = now();
        return json(200, r.account(user));
    }

    /** PATCH on a profile url: the caller's own fan profile or the artist profile they claimed. */
    Reply patchProfile(Req req, String kind) {
        Catalogue.User user = me(req);
        String name = req.var(0);
        Map<String, String> form = req.form();
        Http.Part image = req.files().get("image");
        if ("fans".equals(kind)) {
            Catalogue.User fan = c.fan(name);
            if (fan == null) throw notFound();
            if (fan != user) throw detail(403, "You do not have permission to perform this action.");
            if (form.containsKey("display_name")) fan.display_name = form.get("display_name");
            if (form.containsKey("display_location")) fan.display_location = form.get("display_location");
            if (form.containsKey("biography")) fan.biography = form.get("biography");
            if (image != null && image.data.length > 0) {
                fan.uploadedImage = storeUpload(image);
                fan.imageCleared = false;
            } else if (image != null || (form.containsKey("image") && form.get("image").isEmpty())) {
                fan.uploadedImage = null;
                fan.imageCleared = true;
            }
            fan.modified = now();
            return json(200, r.fan(fan));
        }
        Catalogue.Profile profile = "artists".equals(kind) ? c.artist(name)
                : "labels".equals(kind) ? c.label(name) : c.brand(name);
        if (profile == null) throw notFound();
        if (!(profile instanceof Catalogue.Artist) || ((Catalogue.Artist) profile).claimedBy != user) {
            throw detail(403, "You do not have permission to perform this action.");
        }
        if (form.containsKey("display_name")) profile.display_name = form.get("display_name");
        if (form.containsKey("display_location")) profile.display_location = form.get("display_location");
        if (form.containsKey("biography")) profile.biography = form.get("biography");
        if (image != null && image.data.length > 0) {
            profile.uploadedImage = storeUpload(image);
            profile.imageCleared = false;
        } else if (image != null || (form.containsKey("image") && form.get("image").isEmpty())) {
            profile.uploadedImage = null;
            profile.imageCleared = true;
        }
        profile.modified = now();
        return json(200, r.artist((Catalogue.Artist) profile));
    }

    private String storeUpload(Http.Part part) {
        String type = part.contentType != null ? part.contentType : "application/octet-stream";
        String ext = type.contains("png") ? ".png" : type.contains("jpeg") || type.contains("jpg") ? ".jpg" : ".bin";
        String name = (c.uploads.size() + 1) + ext;
        c.uploads.put(name, part.data);
        c.uploadTypes.put(name, type);
        return "/media/uploads/" + name;
    }

    // endregion

    // region hearts

    /** Resolves a heart target; returns its canonical key, or throws 404. */
    private String heartKey(Req req, String type, String key) {
        switch (type) {
            case "sound":
                if (c.sound(key) != null) return c.sound(key).id;
                break;
            case "artist":
                if (c.artist(key) != null) return c.artist(key).username;
                break;
            case "label":
                if (c.label(key) != null) return c.label(key).username;
                break;
            case "brand":
                if (c.brand(key) != null) return c.brand(key).username;
                break;
            default:
                Catalogue.SoundList list = c.list(key);
                if (list != null && (list.is_public || list.owner.equalsIgnoreCase(req.user != null ? req.user.username : ""))) {
                    return list.id;
                }
                break;
        }
        throw notFound();
    }

    Reply heart(Req req, String type) {
        Catalogue.User user = me(req);
        String key = heartKey(req, type, req.var(0));
        Catalogue.HeartRecord record = c.heartRecord(user.username, type, key, true);
        boolean wasHearted = record.hearted;
        Date now = now();
        if (record.created == null) record.created = now;
        record.modified = now;
        record.hearted = true;
        return json(wasHearted ? 200 : 201, o("is_hearted", true, "object_id", key,
                "content_type", Render.contentType(type), "owner", r.accountUrl(user.username), "details", "hearted"));
    }

    Reply unheart(Req req, String type) {
        Catalogue.User user = me(req);
        String key = heartKey(req, type, req.var(0));
        Catalogue.HeartRecord record = c.heartRecord(user.username, type, key, true);
        Date now = now();
        if (record.created == null) record.created = now;
        record.modified = now;
        record.hearted = false;
        return empty(204);
    }

    /** GET /accounts/{_me|username}/hearts?type=&is_hearted=&modified__gte= */
    Reply hearts(Req req) {
        String owner = req.var(0);
        if ("_me".equals(owner)) {
            owner = me(req).username;
        } else {
            Catalogue.User u = c.user(owner);
            boolean self = req.user != null && u == req.user;
            if (u != null && !u.is_public && !self) throw notFound();
            if (u == null && c.brand(owner) == null) throw notFound();
            owner = u != null ? u.username : c.brand(owner).username;
        }
        String type = req.q("type");
        if (type != null && !type.isEmpty() && !java.util.Arrays.asList("sound", "artist", "label", "brand", "soundlist").contains(type)) {
            return json(400, o("type", a("Select a valid choice. " + type + " is not one of the available choices.")));
        }
        Date since = null;
        if (req.has("modified__gte")) {
            since = Dates.parse(req.q("modified__gte"));
            if (since == null) {
                return json(400, o("modified__gte", a("Enter a valid date/time.")));
            }
        }
        List<Catalogue.HeartRecord> records = new ArrayList<>();
        for (Catalogue.HeartRecord h : c.heartsOf(owner)) {
            if (type != null && !type.isEmpty() && !h.type.equals(type)) continue;
            if (req.has("is_hearted") && h.hearted != truthy(req.q("is_hearted"))) continue;
            if (since != null && h.modified.before(since)) continue;
            records.add(h);
        }
        records.sort(new Comparator<Catalogue.HeartRecord>() {
            @Override
            public int compare(Catalogue.HeartRecord x, Catalogue.HeartRecord y) {
                int byDate = y.modified.compareTo(x.modified);
                return byDate != 0 ? byDate : x.key.compareTo(y.key);
            }
        });
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.HeartRecord h : records) items.add(r.heart(h));
        return json(200, paged(req, items, 20));
    }

    // endregion

    // region catalogue

    Reply genres(Req req) {
        List<Catalogue.Genre> list = new ArrayList<>(c.genres);
        if (req.has("search")) {
            list.removeIf(g -> !contains(g.name, req.q("search")));
        }
        if ("name".equals(req.q("sort_by"))) {
            list.sort(Comparator.comparing(g -> g.name.toLowerCase(Locale.ROOT)));
        }
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.Genre g : list) items.add(r.genre(g));
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/genres");
        return json(200, page);
    }

    List<Catalogue.Sound> filterSounds(Req req) {
        List<Catalogue.Sound> list = new ArrayList<>();
        String artist = req.has("approved_artist") ? req.q("approved_artist") : req.q("artist");
        for (Catalogue.Sound s : c.sounds) {
            if (artist != null && !artist.isEmpty() && !containsIgnoreCase(s.artists, artist)) continue;
            if (req.has("label") && !req.q("label").equalsIgnoreCase(s.label)) continue;
            if (req.has("genre") && !s.genres.contains(req.q("genre"))) continue;
            if (req.has("type") && !req.q("type").equals(s.type)) continue;
            if (req.has("is_public") && s.is_public != truthy(req.q("is_public"))) continue;
            if (req.has("search") && soundScore(s, req.q("search")) == 0) continue;
            list.add(s);
        }
        sortSounds(list, req.q("sort_by"));
        return list;
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String v : values) {
            if (v.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    void sortSounds(List<Catalogue.Sound> list, String sortBy) {
        Comparator<Catalogue.Sound> order;
        if ("popular".equals(sortBy) || "-play_count".equals(sortBy)) {
            order = (x, y) -> Integer.compare(y.play_count, x.play_count);
        } else if ("-heart_count".equals(sortBy)) {
            order = (x, y) -> Integer.compare(c.heartsOn("sound", y.id) + y.base_heart_count, c.heartsOn("sound", x.id) + x.base_heart_count);
        } else if ("name".equals(sortBy)) {
            order = Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT));
        } else if ("created".equals(sortBy)) {
            order = (x, y) -> Double.compare(y.created_days_ago, x.created_days_ago);
        } else {
            order = (x, y) -> Double.compare(x.created_days_ago, y.created_days_ago);
        }
        list.sort(order);
    }

    Reply sounds(Req req) {
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.Sound s : filterSounds(req)) items.add(r.sound(s));
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/sounds");
        return json(200, page);
    }

    Reply sound(Req req) {
        Catalogue.Sound s = c.sound(req.var(0));
        if (s == null) throw notFound();
        return json(200, r.sound(s));
    }

    Reply stream(Req req) {
        Catalogue.Sound s = c.sound(req.var(0));
        if (s == null) throw notFound();
        if (!s.is_streamable || !s.is_public) {
            throw detail(403, "This sound cannot be streamed.");
        }
        if (s.territory_restrictions.contains(server.countryCode())) {
            throw detail(403, "This sound is not available in your country.");
        }
        return json(200, o("url", b + "/media/audio/" + s.id + ".wav"));
    }

    Reply postPlay(Req req) {
        Catalogue.Sound s = c.sound(req.var(0));
        if (s == null) throw notFound();
        Map<String, String> form = req.form();
        String playId = UUID.randomUUID().toString();
        c.plays.put(playId, s.id);
        s.play_count++;
        server.recordPlay("play sound=" + s.id + " id=" + playId + " " + form);
        return json(201, o("id", playId));
    }

    Reply postPlayEvent(Req req) {
        Catalogue.Sound s = c.sound(req.var(0));
        String playId = req.var(1);
        if (s == null || !s.id.equals(c.plays.get(playId))) throw notFound();
        Map<String, String> form = req.form();
        server.recordPlay("event sound=" + s.id + " id=" + playId + " " + form);
        return json(201, o("id", UUID.randomUUID().toString(), "sound_play", playId, "type", form.get("type")));
    }

    Reply artists(Req req) {
        List<Catalogue.Artist> list = new ArrayList<>();
        Catalogue.Artist relatedTo = req.has("related_to") ? c.artist(req.q("related_to")) : null;
        if (req.has("related_to") && relatedTo == null) throw notFound();
        for (Catalogue.Artist a : c.artists) {
            if (relatedTo != null && !containsIgnoreCase(relatedTo.related, a.username)) continue;
            if (req.has("on_tour") && a.on_tour != truthy(req.q("on_tour"))) continue;
            if (req.has("genre") && !artistInGenre(a, req.q("genre"))) continue;
            if (req.has("search") && profileScore(a, req.q("search")) == 0) continue;
            list.add(a);
        }
        if ("name".equals(req.q("sort_by"))) {
            list.sort(Comparator.comparing(a -> a.display_name.toLowerCase(Locale.ROOT)));
        }
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.Artist a : list) items.add(r.artist(a));
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/artists");
        return json(200, page);
    }

    boolean artistInGenre(Catalogue.Artist a, String genreId) {
        for (Catalogue.Sound s : c.sounds) {
            if (containsIgnoreCase(s.artists, a.username) && s.genres.contains(genreId)) return true;
        }
        return false;
    }

    Reply artist(Req req) {
        Catalogue.Artist a = c.artist(req.var(0));
        if (a == null) throw notFound();
        return json(200, r.artist(a));
    }

    Reply labels(Req req) {
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.Label l : c.labels) {
            if (req.has("search") && profileScore(l, req.q("search")) == 0) continue;
            items.add(r.label(l));
        }
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/labels");
        return json(200, page);
    }

    Reply label(Req req) {
        Catalogue.Label l = c.label(req.var(0));
        if (l == null) throw notFound();
        return json(200, r.label(l));
    }

    Reply brands(Req req) {
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.Brand br : c.brands) items.add(r.brand(br));
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/brands");
        return json(200, page);
    }

    Reply brand(Req req) {
        Catalogue.Brand br = c.brand(req.var(0));
        if (br == null) throw notFound();
        return json(200, r.brand(br));
    }

    Reply fans(Req req) {
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.User u : c.users) {
            if (!u.is_public || u.artistProfile != null) continue;
            if (req.has("search") && fanScore(u, req.q("search")) == 0) continue;
            items.add(r.fan(u));
        }
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/fans");
        return json(200, page);
    }

    Reply fan(Req req) {
        Catalogue.User u = c.fan(req.var(0));
        if (u == null || (!u.is_public && u != req.user)) throw notFound();
        return json(200, r.fan(u));
    }

    // endregion

    // region events

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double earthMiles = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * earthMiles * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private double number(Req req, String key, double fallback) {
        if (!req.has(key)) return fallback;
        try {
            double value = Double.parseDouble(req.q(key));
            if (Double.isNaN(value) || Double.isInfinite(value)) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw error(400, key, a("A valid number is required."));
        }
    }

    private Date dateParam(Req req, String key) {
        if (!req.has(key)) return null;
        Date date = Dates.parse(req.q(key));
        if (date == null) throw error(400, key, a("Enter a valid date/time."));
        return date;
    }

    List<Catalogue.Event> upcomingEvents(String sponsor) {
        List<Catalogue.Event> list = new ArrayList<>();
        Date now = now();
        for (Catalogue.Event e : c.events) {
            if (c.finishes(e).before(now)) continue;
            if (sponsor != null && !sponsor.equalsIgnoreCase(e.sponsor)) continue;
            list.add(e);
        }
        list.sort(Comparator.comparing(c::starts));
        return list;
    }

    Reply events(Req req) {
        Date startsGte = dateParam(req, "starts__gte");
        Date startsLte = dateParam(req, "starts__lte");
        Date gte = dateParam(req, "gte");
        Date day = dateParam(req, "starts");
        Date now = now();
        double distance = number(req, "distance_mi", 50);
        boolean byPoint = req.has("latitude") || req.has("longitude");
        double lat = 0, lon = 0;
        if (byPoint) {
            if (!req.has("latitude") || !req.has("longitude")) {
                throw error(400, req.has("latitude") ? "longitude" : "latitude", a("This field is required."));
            }
            lat = number(req, "latitude", 0);
            lon = number(req, "longitude", 0);
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw error(400, "latitude", a("Coordinates out of range."));
            }
        }
        // A location text finds matching venues; events within the distance of any of them count.
        List<Catalogue.Venue> centres = null;
        if (req.has("location")) {
            centres = new ArrayList<>();
            String term = req.q("location");
            for (Catalogue.Venue v : c.venues) {
                if (contains(v.city, term) || contains(v.region, term) || contains(v.country, term) || contains(v.name, term)
                        || contains(term, v.city)) {
                    centres.add(v);
                }
            }
        }
        Catalogue.Event relatedTo = req.has("related_to") ? c.event(req.q("related_to")) : null;
        List<Catalogue.Event> list = new ArrayList<>();
        Map<String, Double> distances = new LinkedHashMap<>();
        for (Catalogue.Event e : c.events) {
            Date starts = c.starts(e);
            Catalogue.Venue v = c.venue(e.venue);
            if (startsGte != null && starts.before(startsGte)) continue;
            if (startsLte != null && starts.after(startsLte)) continue;
            if (gte != null && starts.before(gte)) continue;
            if (day != null && (starts.before(day) || !starts.before(new Date(day.getTime() + 24L * 3600 * 1000)))) continue;
            if (truthy(req.q("upcoming")) && c.finishes(e).before(now)) continue;
            if (truthy(req.q("past")) && !c.finishes(e).before(now)) continue;
            if (req.has("artist") && !containsIgnoreCase(e.artists, req.q("artist"))) continue;
            if (req.has("sponsor") && !req.q("sponsor").equalsIgnoreCase(e.sponsor)) continue;
            if (req.has("venue") && !req.q("venue").equals(e.venue)) continue;
            if (req.has("search") && eventScore(e, req.q("search")) == 0) continue;
            if (relatedTo != null && (relatedTo == e || !related(relatedTo, e))) continue;
            if (req.has("related_to") && relatedTo == null) continue;
            if (byPoint) {
                if (v == null) continue;
                double d = miles(lat, lon, Double.parseDouble(v.latitude), Double.parseDouble(v.longitude));
                if (d > distance) continue;
                distances.put(e.id, Math.round(d * 10) / 10.0);
            }
            if (centres != null) {
                boolean near = false;
                for (Catalogue.Venue centre : centres) {
                    if (v != null && miles(Double.parseDouble(centre.latitude), Double.parseDouble(centre.longitude),
                            Double.parseDouble(v.latitude), Double.parseDouble(v.longitude)) <= distance) {
                        near = true;
                    }
                }
                if (!near) continue;
            }
            list.add(e);
        }
        if ("-starts".equals(req.q("sort_by"))) {
            list.sort((x, y) -> c.starts(y).compareTo(c.starts(x)));
        } else {
            list.sort(Comparator.comparing(c::starts));
        }
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.Event e : list) {
            JsonObject obj = r.event(e);
            if (distances.containsKey(e.id)) obj.addProperty("distance", distances.get(e.id));
            items.add(obj);
        }
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/events");
        return json(200, page);
    }

    private static boolean related(Catalogue.Event x, Catalogue.Event y) {
        if (x.venue != null && x.venue.equals(y.venue)) return true;
        for (String a : x.artists) {
            if (y.artists.contains(a)) return true;
        }
        return false;
    }

    Reply event(Req req) {
        Catalogue.Event e = c.event(req.var(0));
        if (e == null) throw notFound();
        return json(200, r.event(e));
    }

    /** The line-up of an event: one entry per artist with its set time. */
    Reply performances(Req req) {
        Catalogue.Event e = c.event(req.var(0));
        if (e == null) throw notFound();
        List<JsonElement> items = new ArrayList<>();
        long start = c.starts(e).getTime();
        long slot = (long) (e.duration_hours * 3600 * 1000) / Math.max(1, e.artists.size());
        int i = 0;
        for (String name : e.artists) {
            Catalogue.Artist a = c.artist(name);
            if (a == null) continue;
            items.add(o("id", e.id + "-" + (i + 1), "artist", r.artistStub(a), "event", b + "/events/" + e.id,
                    "starts", new Date(start + i * slot), "finishes", new Date(start + (i + 1) * slot)));
            i++;
        }
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/events/" + e.id + "/performances");
        return json(200, page);
    }

    // endregion

    // region playlists

    private Catalogue.SoundList visibleList(Req req, String id) {
        Catalogue.SoundList list = c.list(id);
        if (list == null) throw notFound();
        if (!list.is_public && (req.user == null || !list.owner.equalsIgnoreCase(req.user.username))) throw notFound();
        return list;
    }

    private Catalogue.SoundList ownList(Req req, String id) {
        Catalogue.User user = me(req);
        Catalogue.SoundList list = visibleList(req, id);
        if (!list.owner.equalsIgnoreCase(user.username)) {
            throw detail(403, "You do not have permission to perform this action.");
        }
        return list;
    }

    JsonObject soundListPage(Req req, Catalogue.SoundList list) {
        List<JsonElement> items = new ArrayList<>();
        for (String id : list.items) {
            Catalogue.Sound s = c.sound(id);
            if (s != null) items.add(r.sound(s));
        }
        JsonObject page = paged(req, items, 20);
        JsonObject head = r.soundListHead(list);
        for (Map.Entry<String, JsonElement> e : page.entrySet()) {
            if (!e.getKey().equals("url")) head.add(e.getKey(), e.getValue());
        }
        if (req.has("page") && !"1".equals(req.q("page"))) {
            head.add("url", page.get("url"));
        }
        return head;
    }

    private List<Catalogue.SoundList> sortLists(List<Catalogue.SoundList> lists, String sortBy) {
        if ("-created".equals(sortBy)) {
            lists.sort((x, y) -> y.created.compareTo(x.created));
        } else if ("created".equals(sortBy)) {
            lists.sort(Comparator.comparing(l -> l.created));
        } else if ("modified".equals(sortBy)) {
            lists.sort(Comparator.comparing(l -> l.modified));
        } else if ("name".equals(sortBy)) {
            lists.sort(Comparator.comparing(l -> l.name.toLowerCase(Locale.ROOT)));
        } else {
            lists.sort((x, y) -> y.modified.compareTo(x.modified));
        }
        return lists;
    }

    private Reply listReferences(Req req, List<Catalogue.SoundList> lists) {
        List<JsonElement> items = new ArrayList<>();
        for (Catalogue.SoundList l : sortLists(lists, req.q("sort_by"))) items.add(r.listReference(l));
        JsonObject page = paged(req, items, 20);
        page.addProperty("collection_url", b + "/lists");
        return json(200, page);
    }

    /** GET /lists/sounds?owner=: public lists, plus private ones when the caller owns them. */
    Reply soundLists(Req req) {
        List<Catalogue.SoundList> lists = new ArrayList<>();
        String owner = req.q("owner");
        for (Catalogue.SoundList l : c.lists) {
            if (owner != null && !owner.isEmpty() && !l.owner.equalsIgnoreCase(owner)) continue;
            boolean mine = req.user != null && l.owner.equalsIgnoreCase(req.user.username);
            if (!l.is_public && !mine) continue;
            lists.add(l);
        }
        return listReferences(req, lists);
    }

    Reply myLists(Req req) {
        Catalogue.User user = me(req);
        List<Catalogue.SoundList> lists = new ArrayList<>();
        for (Catalogue.SoundList l : c.lists) {
            if (l.owner.equalsIgnoreCase(user.username)) lists.add(l);
        }
        return listReferences(req, lists);
    }

    Reply createList(Req req) {
        Catalogue.User user = me(req);
        Map<String, String> form = req.form();
        String name = form.get("name") != null ? form.get("name").trim() : "";
        if (name.isEmpty()) {
            return json(400, o("name", a("This field may not be blank.")));
        }
        if (name.length() > 100) {
            return json(400, o("name", a("Ensure this field has no more than 100 characters.")));
        }
        Catalogue.SoundList list = new Catalogue.SoundList();
        list.id = String.valueOf(c.nextListId++);
        list.name = name;
        list.owner = user.username;
        list.type = "playlist";
        list.is_public = !form.containsKey("is_public") || truthy(form.get("is_public"));
        list.color = "#8CC63F";
        list.created = now();
        list.modified = list.created;
        c.lists.add(list);
        return json(201, soundListPage(req, list));
    }

    Reply getList(Req req) {
        return json(200, soundListPage(req, visibleList(req, req.var(0))));
    }

    Reply patchList(Req req) {
        Catalogue.SoundList list = ownList(req, req.var(0));
        Map<String, String> form = req.form();
        if (form.containsKey("name")) {
            String name = form.get("name").trim();
            if (name.isEmpty()) {
                return json(400, o("name", a("This field may not be blank.")));
            }
            list.name = name;
        }
        if (form.containsKey("is_public")) {
            list.is_public = truthy(form.get("is_public"));
        }
        list.modified = now();
        return json(200, soundListPage(new Req("GET", req.path, null, req.headers, new byte[0]), list));
    }

    Reply deleteList(Req req) {
        Catalogue.SoundList list = ownList(req, req.var(0));
        c.lists.remove(list);
        return empty(204);
    }

    Reply listMetadata(Req req) {
        return json(200, r.soundListMetadata(visibleList(req, req.var(0))));
    }

    /** Sound ids from a JSON array of sound urls or ids; throws the app's PlaylistError shapes. */
    private List<String> soundIds(Req req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonArray()) {
            throw error(400, "non_field_errors", a("Invalid items: expected a list of sounds."));
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement item : body.getAsJsonArray()) {
            String value = item.isJsonPrimitive() ? item.getAsString() : "";
            String id = value;
            int query = id.indexOf('?');
            if (query >= 0) id = id.substring(0, query);
            while (id.endsWith("/")) id = id.substring(0, id.length() - 1);
            id = id.substring(id.lastIndexOf('/') + 1);
            if (c.sound(id) == null) {
                throw error(400, "non_field_errors", a("Invalid items: the sound " + value + " does not exist."));
            }
            ids.add(id);
        }
        return ids;
    }

    private void checkItems(List<String> items) {
        Set<String> unique = new LinkedHashSet<>(items);
        if (unique.size() != items.size()) {
            throw error(400, "non_field_errors", a("Invalid items: the list cannot contain duplicate sounds."));
        }
        int max = server.maxListItems();
        if (items.size() > max) {
            throw error(400, "non_field_errors", a("Invalid items: the list cannot contain more than " + max + " items."));
        }
    }

    /** POST: appends; 204 with no body on success. */
    Reply addItems(Req req) {
        Catalogue.SoundList list = ownList(req, req.var(0));
        List<String> items = new ArrayList<>(list.items);
        items.addAll(soundIds(req));
        checkItems(items);
        list.items = items;
        list.modified = now();
        return empty(204);
    }

    /** PUT: replaces the items in the given order. */
    Reply replaceItems(Req req) {
        Catalogue.SoundList list = ownList(req, req.var(0));
        List<String> items = soundIds(req);
        checkItems(items);
        list.items = items;
        list.modified = now();
        return json(200, soundListPage(new Req("GET", "/lists/sounds/" + list.id, null, req.headers, new byte[0]), list));
    }

    // endregion

    // region landing pages and sections

    private JsonObject sectionHead(String id, String name, String collectionUrl, String color, String description,
                                   String image) {
        return o("id", id, "name", name, "created", c.daysAgo(30), "modified", c.daysAgo(1),
                "description", description != null ? description : "", "color", color, "image", image,
                "mobile_image", image, "url", b + "/lists/" + id, "collection_url", collectionUrl,
                "owner", r.accountUrl(c.curator), "is_public", true, "heart_count", 0,
                "genres", a(), "sponsors", a(),
                "impression_tracker", r.tracker("impression", "section", id),
                "page_impression_tracker", r.tracker("page", "section", id),
                "click_tracker", r.tracker("click", "section", id));
    }

    private JsonObject withItems(Req req, JsonObject head, List<JsonElement> items) {
        JsonObject page = paged(req, items, 20);
        for (Map.Entry<String, JsonElement> e : page.entrySet()) {
            if (!e.getKey().equals("url") || req.has("page")) head.add(e.getKey(), e.getValue());
        }
        return head;
    }

    /** A section of a landing page: its items and ListMetadata keys, class picked by collection_url. */
    JsonObject section(Req req, Catalogue.Section s) {
        List<JsonElement> items = new ArrayList<>();
        String collection;
        switch (s.kind) {
            case "promos":
                collection = b + "/promos";
                for (String id : s.promos) {
                    Catalogue.Promo p = c.promo(id);
                    if (p != null) items.add(r.promo(p));
                }
                break;
            case "artists":
                collection = b + "/artists";
                for (String name : s.artists) {
                    Catalogue.Artist a = c.artist(name);
                    if (a != null) items.add(r.artist(a));
                }
                break;
            case "labels":
                collection = b + "/labels";
                for (String name : s.labels) {
                    Catalogue.Label l = c.label(name);
                    if (l != null) items.add(r.label(l));
                }
                break;
            case "lists":
                collection = b + "/lists";
                for (String id : s.lists) {
                    Catalogue.SoundList l = c.list(id);
                    if (l != null && l.is_public) items.add(r.listReference(l));
                }
                break;
            default:
                collection = b + "/events";
                for (Catalogue.Event e : upcomingEvents(s.sponsor)) items.add(r.event(e));
                break;
        }
        return withItems(req, sectionHead(s.id, s.name, collection, s.color, s.description, null), items);
    }

    /** Sections generated for each genre landing: popular tracks, latest mixes, artists. */
    JsonObject genreSection(Req req, Catalogue.Genre g, String part) {
        List<JsonElement> items = new ArrayList<>();
        String id = "genre_" + g.id + "_" + part;
        if (part.equals("artists")) {
            for (Catalogue.Artist a : c.artists) {
                if (artistInGenre(a, g.id)) items.add(r.artist(a));
            }
            return withItems(req, sectionHead(id, g.name + " artists", b + "/artists", g.color, null, null), items);
        }
        String type = part.equals("tracks") ? "track" : "mix";
        List<Catalogue.Sound> sounds = new ArrayList<>();
        for (Catalogue.Sound s : c.sounds) {
            if (s.genres.contains(g.id) && type.equals(s.type) && s.is_public) sounds.add(s);
        }
        sortSounds(sounds, part.equals("tracks") ? "popular" : "-created");
        for (Catalogue.Sound s : sounds) items.add(r.sound(s));
        String name = part.equals("tracks") ? "Popular " + g.name + " tracks" : "Latest " + g.name + " mixes";
        return withItems(req, sectionHead(id, name, b + "/sounds", g.color, null, null), items);
    }

    /** The landing page itself: a ListReferenceCollection with ListMetadata. */
    JsonObject landing(Req req, String id) {
        List<JsonElement> items = new ArrayList<>();
        JsonObject head;
        if (id.startsWith("genre_") && c.genre(id.substring(6)) != null) {
            Catalogue.Genre g = c.genre(id.substring(6));
            head = sectionHead(id, g.name, b + "/lists", g.color, g.description, r.image("genres", g.id));
            head.add("genres", a(r.genre(g)));
            if (g.sponsor != null && c.brand(g.sponsor) != null) head.add("sponsors", a(r.sponsor(c.brand(g.sponsor))));
            for (String part : new String[]{"tracks", "mixes", "artists"}) {
                String sectionId = id + "_" + part;
                items.add(r.listReference(sectionId, genreSectionName(g, part), b + "/lists/" + sectionId, r.image("sections", sectionId), "section"));
            }
        } else {
            Catalogue.Landing landing = c.landing(id);
            if (landing == null) return null;
            head = sectionHead(id, landing.name, b + "/lists", landing.color, landing.description,
                    r.image("landings", id));
            head.add("sponsors", r.sponsors(landing.sponsors));
            for (String ref : landing.sections) {
                if (ref.startsWith("list:")) {
                    Catalogue.SoundList l = c.list(ref.substring(5));
                    if (l != null) items.add(r.listReference(l));
                } else {
                    Catalogue.Section s = c.section(ref);
                    if (s != null) items.add(r.listReference(s.id, s.name, b + "/lists/" + s.id, r.image("sections", s.id), "section"));
                }
            }
        }
        return withItems(req, head, items);
    }

    private static String genreSectionName(Catalogue.Genre g, String part) {
        return part.equals("tracks") ? "Popular " + g.name + " tracks"
                : part.equals("mixes") ? "Latest " + g.name + " mixes" : g.name + " artists";
    }

    /** GET /lists/{id}: a landing page, a section, or the genre groups. */
    Reply listById(Req req) {
        String id = req.var(0);
        if (id.equals("genres_grouped")) {
            JsonObject head = sectionHead(id, "Genres", b + "/lists", null, null, null);
            List<JsonElement> items = new ArrayList<>();
            for (Catalogue.GenreGroup g : c.genre_groups) {
                items.add(r.listReference(g.id, g.name, b + "/lists/genre_groups/" + g.id, r.image("sections", g.id), "section"));
            }
            return json(200, withItems(req, head, items));
        }
        JsonObject landing = landing(req, id);
        if (landing != null) return json(200, landing);
        Catalogue.Section s = c.section(id);
        if (s != null) return json(200, section(req, s));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("genre_(.+)_(tracks|mixes|artists)").matcher(id);
        if (m.matches() && c.genre(m.group(1)) != null) {
            return json(200, genreSection(req, c.genre(m.group(1)), m.group(2)));
        }
        throw notFound();
    }

    /** GET /lists/{id}/metadata for landing pages and sections (SoundListMetadata shape). */
    Reply sectionMetadata(Req req) {
        String id = req.var(0);
        String name = null;
        if (id.equals("genres_grouped")) {
            name = "Genres";
        } else if (id.startsWith("genre_groups/")) {
            Catalogue.GenreGroup g = c.genreGroup(id.substring("genre_groups/".length()));
            name = g != null ? g.name : null;
        } else if (c.landing(id) != null) {
            name = c.landing(id).name;
        } else if (c.section(id) != null) {
            name = c.section(id).name;
        } else {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("genre_(.+?)(_(tracks|mixes|artists))?").matcher(id);
            if (m.matches() && c.genre(m.group(1)) != null) {
                Catalogue.Genre g = c.genre(m.group(1));
                name = m.group(3) != null ? genreSectionName(g, m.group(3)) : g.name;
            }
        }
        if (name == null) throw notFound();
        return json(200, o("id", id, "name", name, "description", "", "color", null, "type", "section",
                "url", b + "/lists/" + id, "image", r.image("sections", id.replace('/', '-')), "images", a(), "is_public", true,
                "owner", r.owner(c.curator), "total_count", 0, "duration", 0, "heart_count", 0,
                "created", c.daysAgo(30), "modified", c.daysAgo(1), "valid_country_codes", a(),
                "available_date", null, "click_tracker", null, "cms_group", null,
                "impression_tracker", null, "page_impression_tracker", null));
    }

    Reply genreGroup(Req req) {
        Catalogue.GenreGroup group = c.genreGroup(req.var(0));
        if (group == null) throw notFound();
        List<JsonElement> items = new ArrayList<>();
        for (String id : group.genres) {
            Catalogue.Genre g = c.genre(id);
            if (g != null) items.add(r.genre(g));
        }
        JsonObject head = sectionHead("genre_groups/" + group.id, group.name, b + "/genres", null, null, null);
        head.addProperty("url", b + "/lists/genre_groups/" + group.id);
        return json(200, withItems(req, head, items));
    }

    /** GET /landing/shows: a JSON array; id collections are resolved by the app one id at a time. */
    Reply showsLanding(Req req) {
        JsonArray sections = new JsonArray();
        for (Catalogue.Section s : c.shows_landing) {
            if ("promos".equals(s.kind)) {
                JsonArray promos = new JsonArray();
                for (String id : s.promos) {
                    Catalogue.Promo p = c.promo(id);
                    if (p == null) continue;
                    JsonObject promo = r.promo(p);
                    // The shows stitcher resolves a promo by its id, so the id is the resource key.
                    promo.addProperty("id", p.key != null ? p.key : p.id);
                    promos.add(promo);
                }
                sections.add(o("id", s.id, "collection_url", b + "/promos", "description", s.description,
                        "url", b + "/landing/shows", "items", promos));
                continue;
            }
            List<String> ids = new ArrayList<>();
            String contains;
            if ("artists".equals(s.kind)) {
                contains = b + "/artists";
                for (Catalogue.Artist a : c.artists) {
                    if (!"on_tour".equals(s.select) || a.on_tour) ids.add(a.username);
                }
            } else {
                contains = b + "/events";
                for (Catalogue.Event e : upcomingEvents(null)) {
                    if (!"featured".equals(s.select) || e.featured) ids.add(e.id);
                }
            }
            sections.add(o("id", s.id, "contains", contains, "description", s.description,
                    "url", b + "/landing/shows", "items", ids));
        }
        return json(200, sections);
    }

    // endregion

    // region search

    private static int score(String text, String q) {
        if (text == null || q.isEmpty()) return 0;
        String t = text.toLowerCase(Locale.ROOT), s = q.toLowerCase(Locale.ROOT);
        if (t.equals(s)) return 4;
        if (t.startsWith(s)) return 3;
        if (t.contains(" " + s)) return 2;
        return t.contains(s) ? 1 : 0;
    }

    int soundScore(Catalogue.Sound s, String q) {
        int best = Math.max(score(s.name, q), score(s.mix_name, q) > 0 ? 1 : 0);
        best = Math.max(best, score(s.tags, q) > 0 ? 1 : 0);
        for (String name : s.artists) {
            Catalogue.Artist a = c.artist(name);
            if (a != null) best = Math.max(best, Math.min(2, Math.max(score(a.display_name, q), score(a.username, q))));
        }
        return best;
    }

    private static int profileScore(Catalogue.Profile p, String q) {
        return Math.max(score(p.display_name, q), score(p.username, q));
    }

    private static int fanScore(Catalogue.User u, String q) {
        return Math.max(score(u.display_name, q), score(u.username, q));
    }

    private int eventScore(Catalogue.Event e, String q) {
        Catalogue.Venue v = c.venue(e.venue);
        int best = score(e.name, q);
        if (v != null) best = Math.max(best, Math.min(2, Math.max(score(v.city, q), score(v.name, q))));
        return best;
    }

    private static final String[] SEARCH_TYPES = {"tracks", "mixes", "artists", "labels", "events", "fans", "genres"};

    /** Scored matches of one section type, best first. */
    private List<Map.Entry<Integer, JsonElement>> searchSection(String type, String q) {
        List<Map.Entry<Integer, JsonElement>> hits = new ArrayList<>();
        if (q.isEmpty()) return hits;
        switch (type) {
            case "tracks":
            case "mixes":
                for (Catalogue.Sound s : c.sounds) {
                    int sc = soundScore(s, q);
                    if (sc > 0 && s.is_public && s.type.equals(type.equals("tracks") ? "track" : "mix")) {
                        hits.add(new java.util.AbstractMap.SimpleEntry<Integer, JsonElement>(sc, r.sound(s)));
                    }
                }
                break;
            case "artists":
                for (Catalogue.Artist a : c.artists) {
                    int sc = profileScore(a, q);
                    if (sc > 0) hits.add(new java.util.AbstractMap.SimpleEntry<Integer, JsonElement>(sc, r.artist(a)));
                }
                break;
            case "labels":
                for (Catalogue.Label l : c.labels) {
                    int sc = profileScore(l, q);
                    if (sc > 0) hits.add(new java.util.AbstractMap.SimpleEntry<Integer, JsonElement>(sc, r.label(l)));
                }
                break;
            case "events":
                for (Catalogue.Event e : c.events) {
                    int sc = eventScore(e, q);
                    if (sc > 0) hits.add(new java.util.AbstractMap.SimpleEntry<Integer, JsonElement>(sc, r.event(e)));
                }
                break;
            case "fans":
                for (Catalogue.User u : c.users) {
                    int sc = fanScore(u, q);
                    if (sc > 0 && u.is_public && u.artistProfile == null) {
                        hits.add(new java.util.AbstractMap.SimpleEntry<Integer, JsonElement>(sc, r.fan(u)));
                    }
                }
                break;
            default:
                for (Catalogue.Genre g : c.genres) {
                    int sc = score(g.name, q);
                    if (sc > 0) hits.add(new java.util.AbstractMap.SimpleEntry<Integer, JsonElement>(sc, r.genre(g)));
                }
                break;
        }
        // Stable sort: equal scores keep catalogue order.
        hits.sort((x, y) -> Integer.compare(y.getKey(), x.getKey()));
        return hits;
    }

    private String sectionCollectionUrl(String type) {
        switch (type) {
            case "tracks": return b + "/sounds?type=track";
            case "mixes": return b + "/sounds?type=mix";
            default: return b + "/" + type;
        }
    }

    private String searchUrl(String q, String type, int page, int size) {
        return b + "/search?q=" + Http.encode(q) + "&type=" + type + "&page=" + page + "&page_size=" + size;
    }

    /**
     * GET /search?q=&type=&page=&page_size=: [best_match, tracks, mixes, ...] for type=all, else
     * [best_match, that type]. Each section has its own next; the top-level next is set when any
     * section has a further page.
     */
    Reply search(Req req) {
        String q = req.q("q") != null ? req.q("q").trim() : "";
        String type = req.has("type") ? req.q("type") : "all";
        List<String> types = new ArrayList<>();
        if (type.equals("all")) {
            Collections.addAll(types, SEARCH_TYPES);
        } else if (java.util.Arrays.asList(SEARCH_TYPES).contains(type)) {
            types.add(type);
        } else {
            return json(400, o("type", a("Select a valid choice. " + type + " is not one of the available choices.")));
        }
        int size = 10;
        int page = 1;
        try {
            if (req.has("page_size")) size = Math.max(1, Math.min(server.searchPageSize(), Integer.parseInt(req.q("page_size"))));
            if (req.has("page")) page = Math.max(1, Integer.parseInt(req.q("page")));
        } catch (NumberFormatException e) {
            return json(400, o("detail", "page and page_size must be numbers."));
        }
        JsonArray results = new JsonArray();
        // Best match: the highest-scoring item of all types (earlier types win ties).
        String bestType = types.get(0);
        JsonElement best = null;
        int bestScore = 0;
        for (String t : SEARCH_TYPES) {
            List<Map.Entry<Integer, JsonElement>> hits = searchSection(t, q);
            if (!hits.isEmpty() && hits.get(0).getKey() > bestScore) {
                bestScore = hits.get(0).getKey();
                best = hits.get(0).getValue();
                bestType = t;
            }
        }
        results.add(o("collection_url", sectionCollectionUrl(bestType) + (bestType.equals("tracks") || bestType.equals("mixes") ? "&" : "?") + "best_match=true",
                "type", bestType, "best_match", true, "page", page, "next", null,
                "url", searchUrl(q, type, page, size), "page_size", 1,
                "items", best != null ? a(best) : a()));
        boolean more = false;
        for (String t : types) {
            List<Map.Entry<Integer, JsonElement>> hits = searchSection(t, q);
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                items.add(hits.get(i).getValue());
            }
            boolean hasNext = hits.size() > page * size;
            more |= hasNext;
            results.add(o("collection_url", sectionCollectionUrl(t), "type", t, "best_match", false,
                    "page", page, "url", searchUrl(q, t, page, size),
                    "next", hasNext ? searchUrl(q, t, page + 1, size) : null,
                    "previous", page > 1 ? searchUrl(q, t, page - 1, size) : null,
                    "page_size", size, "count", hits.size(), "items", items));
        }
        return json(200, o("page", page, "next", more ? searchUrl(q, type, page + 1, size) : null, "results", results));
    }

    // endregion
}
