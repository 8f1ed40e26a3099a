/*
 * Stand-in (test support): JSON shapes of the stub API server that replaces the app's HTTP JSON
 * API (see StubServer). Each method writes one object the way the app's models and
 * api/BeatportGson read it; every link is absolute, built from the server's base URL.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.Http.a;
import static stubserver.Http.o;

/**
 * Builds each JSON object the server returns from Catalogue records. Every link is the base URL
 * given to the constructor plus a fixed path, so a changed port changes every link. Heart, track,
 * mix and hearted counts are not stored: each call scans the catalogue's sounds or hearts again,
 * so hearts added at run time show up in the next object built.
 */
final class Render {

    /** Content type numbers reported in HeartingResult. */
    static int contentType(String heartType) {
        switch (heartType) {
            case "sound": return 12;
            case "artist": return 13;
            case "label": return 14;
            case "brand": return 15;
            default: return 16;
        }
    }

    final String b;
    final Catalogue c;

    Render(String baseUrl, Catalogue catalogue) {
        this.b = baseUrl;
        this.c = catalogue;
    }

    // region urls

    String image(String kind, String id) {
        return b + "/media/images/" + kind + "/" + id + ".png";
    }

    String tracker(String what, String kind, String id) {
        return b + "/track/" + what + "/" + kind + "/" + id;
    }

    String accountUrl(String username) {
        return b + "/accounts/" + username;
    }

    String profileImage(Catalogue.Profile p, String kind) {
        if (p.uploadedImage != null) return b + p.uploadedImage;
        return p.imageCleared ? null : image(kind, p.username);
    }

    String userImage(Catalogue.User u) {
        if (u.artistProfile != null) return profileImage(u.artistProfile, "artists");
        if (u.uploadedImage != null) return b + u.uploadedImage;
        return u.imageCleared ? null : image("fans", u.username);
    }

    String soundUrl(Catalogue.Sound s) {
        return b + "/sounds/" + s.id;
    }

    String listUrl(Catalogue.SoundList l) {
        return b + "/lists/sounds/" + l.id;
    }

    /** Profile url of an account (user or brand). */
    String profileUrl(String owner) {
        Catalogue.User u = c.user(owner);
        if (u != null && u.artistProfile != null) return b + "/artists/" + u.artistProfile.username;
        if (u == null && c.brand(owner) != null) return b + "/brands/" + c.brand(owner).username;
        return b + "/fans/" + (u != null ? u.username : owner);
    }

    // endregion

    // region catalogue objects

    JsonObject genre(Catalogue.Genre g) {
        return o("id", g.id, "name", g.name, "color", g.color, "description", g.description,
                "short_description", g.short_description, "image", image("genres", g.id),
                "list", b + "/lists/genre_" + g.id, "url", b + "/genres/" + g.id,
                "valid_country_codes", a());
    }

    JsonArray genres(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            Catalogue.Genre g = c.genre(id);
            if (g != null) array.add(genre(g));
        }
        return array;
    }

    JsonObject artistStub(Catalogue.Artist a) {
        return o("id", a.id, "username", a.username, "display_name", a.display_name,
                "url", b + "/artists/" + a.username, "image", profileImage(a, "artists"),
                "valid_country_codes", a());
    }

    JsonObject artist(Catalogue.Artist a) {
        String u = Http.encode(a.username);
        int tracks = 0;
        for (Catalogue.Sound s : c.sounds) {
            if (s.artists.contains(a.username) && "track".equals(s.type)) tracks++;
        }
        JsonObject obj = artistStub(a);
        addProfileFields(obj, a);
        obj.addProperty("is_curator", false);
        obj.addProperty("heart_count", a.base_heart_count + c.heartsOn("artist", a.username));
        obj.addProperty("track_count", tracks);
        obj.addProperty("is_limited", a.is_limited);
        obj.addProperty("is_on_tour", a.on_tour);
        obj.addProperty("website_url", a.website_url);
        obj.addProperty("collection_url", b + "/sounds?approved_artist=" + u);
        obj.addProperty("sounds", b + "/sounds?approved_artist=" + u);
        obj.addProperty("popular_tracks", b + "/sounds?approved_artist=" + u + "&type=track&sort_by=popular");
        obj.addProperty("latest_tracks", b + "/sounds?approved_artist=" + u + "&type=track&sort_by=-created");
        obj.addProperty("latest_mixes", b + "/sounds?approved_artist=" + u + "&type=mix&sort_by=-created");
        obj.addProperty("related_artists", b + "/artists?related_to=" + u);
        obj.addProperty("upcoming_events", b + "/events?artist=" + u + "&upcoming=true&sort_by=starts");
        return obj;
    }

    private void addProfileFields(JsonObject obj, Catalogue.Profile p) {
        obj.addProperty("biography", p.biography);
        obj.addProperty("display_location", p.display_location);
        obj.add("created", Http.el(c.daysAgo(p.created_days_ago)));
        obj.add("modified", Http.el(p.modified != null ? p.modified : c.daysAgo(Math.min(p.created_days_ago, 2))));
        obj.addProperty("pro_id", p.pro_id);
        obj.addProperty("pro_url", p.pro_id != null ? "https://shop.example.com/profile/" + p.pro_id : null);
    }

    JsonObject labelStub(Catalogue.Label l) {
        return o("id", l.id, "username", l.username, "display_name", l.display_name,
                "url", b + "/labels/" + l.username, "image", profileImage(l, "labels"),
                "valid_country_codes", a());
    }

    JsonObject label(Catalogue.Label l) {
        int tracks = 0, mixes = 0;
        for (Catalogue.Sound s : c.sounds) {
            if (l.username.equals(s.label)) {
                if ("mix".equals(s.type)) mixes++; else tracks++;
            }
        }
        JsonObject obj = labelStub(l);
        addProfileFields(obj, l);
        obj.addProperty("is_curator", false);
        obj.addProperty("banner", image("banners", l.username));
        obj.addProperty("heart_count", l.base_heart_count + c.heartsOn("label", l.username));
        obj.addProperty("track_count", tracks);
        obj.addProperty("mix_count", mixes);
        obj.addProperty("website_url", l.website_url);
        obj.addProperty("sounds", b + "/sounds?label=" + Http.encode(l.username) + "&sort_by=-created");
        return obj;
    }

    JsonObject brandStub(Catalogue.Brand br) {
        return o("id", br.id, "username", br.username, "display_name", br.display_name,
                "url", b + "/brands/" + br.username, "image", profileImage(br, "brands"),
                "banner", image("banners", br.username), "valid_country_codes", a());
    }

    JsonObject brand(Catalogue.Brand br) {
        String u = Http.encode(br.username);
        JsonObject obj = brandStub(br);
        addProfileFields(obj, br);
        obj.addProperty("is_curator", false);
        obj.addProperty("heart_count", br.base_heart_count + c.heartsOn("brand", br.username));
        obj.addProperty("hearted_artist_count", c.heartedCount(br.username, "artist"));
        obj.addProperty("hearted_sound_count", c.heartedCount(br.username, "sound"));
        obj.addProperty("is_sponsored", br.is_sponsored);
        obj.addProperty("list", br.list != null ? b + "/lists/" + br.list : null);
        obj.addProperty("upcoming_events", b + "/events?sponsor=" + u + "&upcoming=true&sort_by=starts");
        obj.addProperty("past_events", b + "/events?sponsor=" + u + "&past=true&sort_by=-starts");
        obj.addProperty("website_url", br.website_url);
        obj.addProperty("twitter_url", br.twitter_url);
        obj.addProperty("instagram_url", br.instagram_url);
        obj.addProperty("page_impression_tracker", tracker("page", "brand", br.username));
        obj.addProperty("promotional_url", br.promotional_url);
        obj.addProperty("promotional_image", br.promotional_title != null ? image("promotions", br.username) : null);
        obj.addProperty("promotional_title", br.promotional_title);
        obj.addProperty("promotional_description", br.promotional_description);
        obj.addProperty("promotional_label", br.promotional_label);
        obj.addProperty("promotional_video_url", br.promotional_video_url);
        return obj;
    }

    /** The fan profile of a user. */
    JsonObject fan(Catalogue.User u) {
        return o("id", "f" + u.person_id, "username", u.username, "display_name", u.display_name,
                "url", b + "/fans/" + u.username, "image", userImage(u),
                "biography", u.biography, "display_location", u.display_location,
                "is_curator", u.is_curator,
                "created", c.daysAgo(u.created_days_ago), "modified", u.modified,
                "pro_id", null, "pro_url", null,
                "hearted_artist_count", c.heartedCount(u.username, "artist"),
                "hearted_sound_count", c.heartedCount(u.username, "sound"),
                "valid_country_codes", a());
    }

    /** The profile of a user: its fan profile, or the artist profile it claimed. */
    JsonObject userProfile(Catalogue.User u) {
        return u.artistProfile != null ? artist(u.artistProfile) : fan(u);
    }

    JsonObject account(Catalogue.User u) {
        Catalogue.Artist unclaimed = u.unclaimed_profile != null ? c.artist(u.unclaimed_profile) : null;
        return o("url", accountUrl(u.username), "username", u.username, "email", u.email,
                "person_id", u.person_id, "display_name", u.display_name, "is_public", u.is_public,
                "birthday", u.birthday == null ? JsonNull.INSTANCE : u.birthday,
                "preferences", o("receive_emails", u.receive_emails),
                "profile", userProfile(u),
                "unclaimed_profile", unclaimed != null ? artist(unclaimed) : null);
    }

    JsonObject sound(Catalogue.Sound s) {
        List<JsonObject> artists = new ArrayList<>();
        for (String name : s.artists) {
            Catalogue.Artist a = c.artist(name);
            if (a != null) artists.add(artistStub(a));
        }
        Catalogue.Label label = s.label != null ? c.label(s.label) : null;
        JsonObject owner = label != null ? labelStub(label) : (artists.isEmpty() ? null : artists.get(0));
        Date release = s.release_days_ago != null ? c.daysAgo(s.release_days_ago) : c.daysAgo(s.created_days_ago);
        boolean track = "track".equals(s.type);
        return o("id", s.id, "type", s.type, "key", s.key, "name", s.name, "mix_name", s.mix_name,
                "bpm", s.bpm, "duration", s.duration_ms,
                "url", soundUrl(s), "stream", soundUrl(s) + "/stream",
                "image", image("sounds", s.id), "waveform", image("waveforms", s.id),
                "genres", genres(s.genres), "artists", artists, "label", label != null ? labelStub(label) : null,
                "owner_profile", owner,
                "is_public", s.is_public, "is_locked", false, "is_streamable", s.is_streamable,
                "territory_restrictions", s.territory_restrictions,
                "play_count", s.play_count, "heart_count", s.base_heart_count + c.heartsOn("sound", s.id),
                "created", c.daysAgo(s.created_days_ago), "modified", c.daysAgo(s.created_days_ago / 2),
                "available_date", Dates.format(release),
                "release_date", Dates.format(release).substring(0, 10),
                "format", track ? null : s.format,
                "pro_id", s.pro_id, "pro_slug", track ? s.name.toLowerCase().replaceAll("[^a-z0-9]+", "-") : null,
                "pro_url", s.pro_id != null ? "https://shop.example.com/track/" + s.pro_id : null,
                "mix_type", track ? (s.mix_name != null && s.mix_name.toLowerCase().contains("remix") ? "remix" : "original") : null,
                "file_size", Media.wavSize(s.duration_ms), "tags_string", s.tags, "is_exclusive_until", null,
                "valid_country_codes", s.valid_country_codes);
    }

    JsonObject venue(Catalogue.Venue v) {
        Date created = c.daysAgo(500);
        return o("name", v.name, "description", v.description, "website_url", v.website_url,
                "image", image("venues", v.id), "is_hearted", false,
                "address1", v.address1, "address2", "", "city", v.city, "region", v.region,
                "country", v.country, "latitude", v.latitude, "longitude", v.longitude,
                "time_zone", v.time_zone, "url", b + "/venues/" + v.id,
                "created", Dates.format(created), "modified", Dates.format(created));
    }

    JsonObject event(Catalogue.Event e) {
        List<JsonObject> artists = new ArrayList<>();
        for (String name : e.artists) {
            Catalogue.Artist a = c.artist(name);
            if (a != null) artists.add(artistStub(a));
        }
        Catalogue.Venue v = c.venue(e.venue);
        Catalogue.Brand sponsor = e.sponsor != null ? c.brand(e.sponsor) : null;
        Date starts = c.starts(e);
        return o("id", e.id, "name", e.name, "type", e.type, "url", b + "/events/" + e.id,
                "image", image("events", e.id), "logo", image("logos", e.id), "description", e.description,
                "starts", starts, "finishes", c.finishes(e),
                "created", c.daysAgo(40), "modified", c.daysAgo(2),
                "artists", artists, "venue", v != null ? venue(v) : null,
                "sponsor", sponsor != null ? brandStub(sponsor) : null,
                "purchase_url", e.purchase_url,
                "purchase_available_date", e.purchase_url != null ? Dates.format(c.daysAgo(30)) : null,
                "minimum_ticket_price", e.minimum_ticket_price, "currency_code", e.currency_code,
                "minimum_age", e.minimum_age, "hashtag", e.hashtag,
                "performances", b + "/events/" + e.id + "/performances",
                "related_events", b + "/events?related_to=" + e.id + "&upcoming=true",
                "trailer_url", e.trailer_url, "website_url", e.website_url,
                "valid_country_codes", a());
    }

    JsonObject promo(Catalogue.Promo p) {
        String collection;
        String resource;
        switch (p.kind) {
            case "sound": collection = b + "/sounds"; resource = b + "/sounds/" + p.key; break;
            case "list": collection = b + "/lists/sounds"; resource = b + "/lists/sounds/" + p.key; break;
            case "artist": collection = b + "/artists"; resource = b + "/artists/" + p.key; break;
            case "label": collection = b + "/labels"; resource = b + "/labels/" + p.key; break;
            case "brand": collection = b + "/brands"; resource = b + "/brands/" + p.key; break;
            case "event": collection = b + "/events"; resource = b + "/events/" + p.key; break;
            default: collection = ""; resource = p.url; break;
        }
        return o("id", p.id, "resource_key", p.key, "collection_url", collection, "resource_url", resource,
                "image", image("promos", p.id), "mobile_image", image("promos", p.id + "-mobile"),
                "is_exclusive", p.is_exclusive,
                "click_tracker", tracker("click", "promo", p.id),
                "impression_tracker", tracker("impression", "promo", p.id),
                "valid_country_codes", p.valid_country_codes);
    }

    JsonObject sponsor(Catalogue.Brand br) {
        return o("brand", b + "/brands/" + br.username, "url", b + "/brands/" + br.username,
                "promo_description", br.promotional_description, "promo_url", br.promotional_url,
                "promo_image", image("promotions", br.username),
                "list", br.list != null ? b + "/lists/" + br.list : null, "valid_country_codes", a());
    }

    JsonArray sponsors(List<String> brandNames) {
        JsonArray array = new JsonArray();
        for (String name : brandNames) {
            Catalogue.Brand br = c.brand(name);
            if (br != null) array.add(sponsor(br));
        }
        return array;
    }

    // endregion

    // region lists

    /** Item of a list of lists. */
    JsonObject listReference(String id, String name, String url, String image, String type) {
        return o("id", id, "name", name, "url", url, "image", image, "type", type,
                "impression_tracker", tracker("impression", "list", id),
                "click_tracker", tracker("click", "list", id),
                "page_impression_tracker", tracker("page", "list", id),
                "valid_country_codes", a());
    }

    JsonObject listReference(Catalogue.SoundList l) {
        return listReference(l.id, l.name, listUrl(l), image("lists", l.id), l.type);
    }

    JsonObject owner(String username) {
        Catalogue.User u = c.user(username);
        if (u != null) {
            String display = u.artistProfile != null ? u.artistProfile.display_name : u.display_name;
            return o("username", u.username, "display_name", display, "image", userImage(u),
                    "profile_url", profileUrl(u.username), "is_curator", u.is_curator);
        }
        Catalogue.Brand br = c.brand(username);
        return o("username", username, "display_name", br != null ? br.display_name : username,
                "image", br != null ? profileImage(br, "brands") : null,
                "profile_url", profileUrl(username), "is_curator", false);
    }

    int listHeartCount(Catalogue.SoundList l) {
        return l.base_heart_count + c.heartsOn("soundlist", l.id);
    }

    /** Top-level (ListMetadata) keys of a sound list; items and paging are added by the caller. */
    JsonObject soundListHead(Catalogue.SoundList l) {
        return o("id", l.id, "name", l.name, "created", l.created, "modified", l.modified,
                "type", l.type, "description", l.description, "color", l.color,
                "image", image("lists", l.id), "url", listUrl(l), "collection_url", b + "/lists/sounds",
                "owner", accountUrl(l.owner), "is_public", l.is_public,
                "heart_count", listHeartCount(l), "genres", genres(l.genres), "sponsors", sponsors(l.sponsors),
                "impression_tracker", tracker("impression", "list", l.id),
                "page_impression_tracker", tracker("page", "list", l.id),
                "click_tracker", tracker("click", "list", l.id));
    }

    /** GET {list}/metadata (SoundListMetadata). */
    JsonObject soundListMetadata(Catalogue.SoundList l) {
        List<String> images = new ArrayList<>();
        int duration = 0, count = 0;
        for (String id : l.items) {
            Catalogue.Sound s = c.sound(id);
            if (s == null) continue;
            count++;
            duration += s.duration_ms;
            if (images.size() < 4) images.add(image("sounds", s.id));
        }
        return o("id", l.id, "name", l.name, "description", l.description, "color", l.color, "type", l.type,
                "url", listUrl(l), "image", image("lists", l.id), "images", images,
                "is_public", l.is_public, "owner", owner(l.owner),
                "total_count", count, "duration", duration, "heart_count", listHeartCount(l),
                "created", l.created, "modified", l.modified, "valid_country_codes", a(),
                "available_date", null, "click_tracker", tracker("click", "list", l.id), "cms_group", null,
                "impression_tracker", tracker("impression", "list", l.id),
                "page_impression_tracker", tracker("page", "list", l.id));
    }

    // endregion

    JsonObject heart(Catalogue.HeartRecord h) {
        String url;
        boolean isPublic = true;
        switch (h.type) {
            case "sound": url = b + "/sounds/" + h.key; break;
            case "artist": url = b + "/artists/" + h.key; break;
            case "label": url = b + "/labels/" + h.key; break;
            case "brand": url = b + "/brands/" + h.key; break;
            default:
                url = b + "/lists/sounds/" + h.key;
                Catalogue.SoundList l = c.list(h.key);
                isPublic = l == null || l.is_public;
                break;
        }
        return o("created", h.created, "modified", h.modified, "is_hearted", h.hearted,
                "resource", o("key", h.key, "url", url, "is_public", isPublic, "timestamp", h.created));
    }
}
