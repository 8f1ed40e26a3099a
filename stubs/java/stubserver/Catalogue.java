/*
 * Stand-in (test support): the data and state of the stub API server that replaces the app's HTTP
 * JSON API (see StubServer). The seed comes from stubs/data/catalogue.json; everything the API can
 * change (accounts, tokens, hearts, playlists, plays, uploads) lives here too, so a reset is a
 * fresh load. Callers hold the instance's monitor while they read or change it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

    // region seed data (field names follow catalogue.json)

    static final class Client {
        String id;
        String secret;
    }

    static final class Genre {
        String id;
        String name;
        String color;
        String group;
        String short_description;
        String description;
        String sponsor;
    }

    static final class GenreGroup {
        String id;
        String name;
        List<String> genres = new ArrayList<>();
    }

    /** Fields shared by artists, labels and brands. */
    static class Profile {
        String id;
        String username;
        String display_name;
        String display_location;
        String biography;
        String website_url;
        String pro_id;
        int base_heart_count;
        double created_days_ago;
        /** Uploaded image path (under /media/uploads), replacing the generated one when set. */
        transient String uploadedImage;
        transient boolean imageCleared;
        transient Date modified;
    }

    static final class Artist extends Profile {
        boolean on_tour;
        boolean unclaimed;
        boolean is_limited;
        List<String> related = new ArrayList<>();
        transient User claimedBy;
    }

    static final class Label extends Profile {
    }

    static final class Brand extends Profile {
        String twitter_url;
        String instagram_url;
        boolean is_sponsored;
        String list;
        String promotional_title;
        String promotional_description;
        String promotional_label;
        String promotional_url;
        String promotional_video_url;
    }

    static final class User {
        int person_id;
        String username;
        String password;
        String email;
        String display_name;
        String display_location;
        String biography;
        boolean is_public;
        boolean is_curator;
        /** Kept as sent and echoed verbatim. */
        JsonElement birthday;
        boolean receive_emails;
        /** Username of an artist profile this user may claim. */
        String unclaimed_profile;
        double created_days_ago;
        transient String uploadedImage;
        transient boolean imageCleared;
        transient Date modified;
        /** Set once the user claimed an artist profile; the account's profile is then that artist. */
        transient Artist artistProfile;
    }

    static final class Sound {
        String id;
        String type;
        String name;
        String mix_name;
        List<String> artists = new ArrayList<>();
        String label;
        List<String> genres = new ArrayList<>();
        Integer bpm;
        String key;
        int tone_hz = 440;
        int duration_ms = 30000;
        int play_count;
        int base_heart_count;
        double created_days_ago;
        Double release_days_ago;
        String format;
        Integer pro_id;
        String tags;
        boolean is_streamable = true;
        boolean is_public = true;
        List<String> territory_restrictions = new ArrayList<>();
        List<String> valid_country_codes = new ArrayList<>();
    }

    static final class Venue {
        String id;
        String name;
        String description;
        String address1;
        String city;
        String region;
        String country;
        String latitude;
        String longitude;
        String time_zone;
        String website_url;
    }

    static final class Event {
        String id;
        String name;
        String type;
        String venue;
        double starts_in_hours;
        double duration_hours;
        List<String> artists = new ArrayList<>();
        String sponsor;
        String purchase_url;
        Double minimum_ticket_price;
        String currency_code;
        int minimum_age;
        String hashtag;
        String description;
        String website_url;
        String trailer_url;
        boolean featured;
    }

    static final class SoundList {
        String id;
        String name;
        String owner;
        String type = "playlist";
        boolean is_public = true;
        String description = "";
        String color;
        List<String> items = new ArrayList<>();
        int base_heart_count;
        double created_days_ago;
        double modified_days_ago;
        List<String> genres = new ArrayList<>();
        List<String> sponsors = new ArrayList<>();
        transient Date created;
        transient Date modified;
    }

    static final class Promo {
        String id;
        String kind;
        String key;
        String url;
        boolean is_exclusive;
        List<String> valid_country_codes = new ArrayList<>();
    }

    static final class Section {
        String id;
        String kind;
        String name;
        String description;
        String color;
        String sponsor;
        String select;
        List<String> promos = new ArrayList<>();
        List<String> artists = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<String> lists = new ArrayList<>();
    }

    static final class Landing {
        String id;
        String name;
        String color;
        String description = "";
        List<String> sponsors = new ArrayList<>();
        List<String> sections = new ArrayList<>();
    }

    static final class HeartSeed {
        String owner;
        String type;
        String key;
        double hours_ago;
        boolean is_hearted = true;
    }

    Client client;
    String country_code = "DE";
    int token_lifetime_seconds = 3600;
    int max_list_items = 100;
    String curator;
    List<Genre> genres = new ArrayList<>();
    List<GenreGroup> genre_groups = new ArrayList<>();
    List<Artist> artists = new ArrayList<>();
    List<Label> labels = new ArrayList<>();
    List<Brand> brands = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Sound> sounds = new ArrayList<>();
    List<Venue> venues = new ArrayList<>();
    List<Event> events = new ArrayList<>();
    List<SoundList> lists = new ArrayList<>();
    List<Promo> promos = new ArrayList<>();
    List<Section> sections = new ArrayList<>();
    List<Landing> landings = new ArrayList<>();
    List<Section> shows_landing = new ArrayList<>();
    List<HeartSeed> hearts = new ArrayList<>();

    // endregion

    // region runtime state

    static final class HeartRecord {
        final String type;
        final String key;
        Date created;
        Date modified;
        boolean hearted;

        HeartRecord(String type, String key) {
            this.type = type;
            this.key = key;
        }
    }

    static final class Token {
        final User user;
        long expiresAt;

        Token(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** Server start: events and "days ago" values are relative to it. */
    transient long anchor;
    /** Account username (user or brand) -> "type:key" -> record. */
    transient Map<String, Map<String, HeartRecord>> heartsByOwner = new LinkedHashMap<>();
    transient Map<String, Token> accessTokens = new LinkedHashMap<>();
    transient Map<String, User> refreshTokens = new LinkedHashMap<>();
    /** Play id -> sound id. */
    transient Map<String, String> plays = new LinkedHashMap<>();
    transient Map<String, byte[]> uploads = new LinkedHashMap<>();
    transient Map<String, String> uploadTypes = new LinkedHashMap<>();
    transient int nextListId = 3001;
    transient int nextPersonId = 100;
    private transient SecureRandom random;

    // endregion

    static Catalogue load(String json, long anchor) {
        Catalogue c = new Gson().fromJson(json, Catalogue.class);
        c.init(anchor);
        return c;
    }

    private void init(long anchor) {
        this.anchor = anchor;
        heartsByOwner = new LinkedHashMap<>();
        accessTokens = new LinkedHashMap<>();
        refreshTokens = new LinkedHashMap<>();
        plays = new LinkedHashMap<>();
        uploads = new LinkedHashMap<>();
        uploadTypes = new LinkedHashMap<>();
        nextListId = 3001;
        nextPersonId = 100;
        random = new SecureRandom();
        for (SoundList list : lists) {
            list.created = daysAgo(list.created_days_ago);
            list.modified = daysAgo(list.modified_days_ago);
        }
        for (User user : users) {
            user.modified = daysAgo(Math.min(user.created_days_ago, 1));
            nextPersonId = Math.max(nextPersonId, user.person_id + 1);
        }
        for (HeartSeed seed : hearts) {
            HeartRecord record = heartRecord(seed.owner, seed.type, seed.key, true);
            record.created = hoursAgo(seed.hours_ago + 24);
            record.modified = hoursAgo(seed.hours_ago);
            record.hearted = seed.is_hearted;
        }
    }

    // region time

    Date daysAgo(double days) {
        return new Date(anchor - (long) (days * 24 * 3600 * 1000));
    }

    Date hoursAgo(double hours) {
        return new Date(anchor - (long) (hours * 3600 * 1000));
    }

    Date starts(Event e) {
        long hour = 3600L * 1000;
        long base = anchor - Math.floorMod(anchor, hour);
        return new Date(base + (long) (e.starts_in_hours * hour));
    }

    Date finishes(Event e) {
        return new Date(starts(e).getTime() + (long) (e.duration_hours * 3600 * 1000));
    }

    // endregion

    // region lookups

    Genre genre(String id) {
        for (Genre g : genres) {
            if (g.id.equals(id)) return g;
        }
        return null;
    }

    GenreGroup genreGroup(String id) {
        for (GenreGroup g : genre_groups) {
            if (g.id.equals(id)) return g;
        }
        return null;
    }

    Artist artist(String username) {
        for (Artist a : artists) {
            if (a.username.equalsIgnoreCase(username)) return a;
        }
        return null;
    }

    Label label(String username) {
        for (Label l : labels) {
            if (l.username.equalsIgnoreCase(username)) return l;
        }
        return null;
    }

    Brand brand(String username) {
        for (Brand b : brands) {
            if (b.username.equalsIgnoreCase(username)) return b;
        }
        return null;
    }

    User user(String username) {
        for (User u : users) {
            if (u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    User userByLogin(String login) {
        for (User u : users) {
            if (u.username.equalsIgnoreCase(login) || (u.email != null && u.email.equalsIgnoreCase(login))) return u;
        }
        return null;
    }

    /** A user whose profile is a fan profile (not one that took over an artist profile). */
    User fan(String username) {
        User u = user(username);
        return u != null && u.artistProfile == null ? u : null;
    }

    Sound sound(String id) {
        for (Sound s : sounds) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    Venue venue(String id) {
        for (Venue v : venues) {
            if (v.id.equals(id)) return v;
        }
        return null;
    }

    Event event(String id) {
        for (Event e : events) {
            if (e.id.equals(id)) return e;
        }
        return null;
    }

    SoundList list(String id) {
        for (SoundList l : lists) {
            if (l.id.equals(id)) return l;
        }
        return null;
    }

    Promo promo(String id) {
        for (Promo p : promos) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    Section section(String id) {
        for (Section s : sections) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    Landing landing(String id) {
        for (Landing l : landings) {
            if (l.id.equals(id)) return l;
        }
        return null;
    }

    /** True when the name is used by any account or profile (case-insensitive). */
    boolean usernameTaken(String name) {
        return user(name) != null || artist(name) != null || label(name) != null || brand(name) != null;
    }

    // endregion

    // region hearts

    HeartRecord heartRecord(String owner, String type, String key, boolean create) {
        String ownerKey = owner.toLowerCase(Locale.US);
        Map<String, HeartRecord> map = heartsByOwner.get(ownerKey);
        if (map == null) {
            if (!create) return null;
            map = new LinkedHashMap<>();
            heartsByOwner.put(ownerKey, map);
        }
        String recordKey = type + ":" + key.toLowerCase(Locale.US);
        HeartRecord record = map.get(recordKey);
        if (record == null && create) {
            record = new HeartRecord(type, key);
            map.put(recordKey, record);
        }
        return record;
    }

    List<HeartRecord> heartsOf(String owner) {
        Map<String, HeartRecord> map = heartsByOwner.get(owner.toLowerCase(Locale.US));
        return map == null ? new ArrayList<HeartRecord>() : new ArrayList<>(map.values());
    }

    /** Number of accounts that currently heart the object. */
    int heartsOn(String type, String key) {
        int count = 0;
        String recordKey = type + ":" + key.toLowerCase(Locale.US);
        for (Map<String, HeartRecord> map : heartsByOwner.values()) {
            HeartRecord record = map.get(recordKey);
            if (record != null && record.hearted) count++;
        }
        return count;
    }

    int heartedCount(String owner, String type) {
        int count = 0;
        for (HeartRecord record : heartsOf(owner)) {
            if (record.hearted && record.type.equals(type)) count++;
        }
        return count;
    }

    // endregion

    /** Moves every reference to a user's old username to the new one. */
    void renameUser(User user, String newName) {
        String old = user.username;
        Map<String, HeartRecord> hearts = heartsByOwner.remove(old.toLowerCase(Locale.US));
        if (hearts != null) {
            heartsByOwner.put(newName.toLowerCase(Locale.US), hearts);
        }
        for (SoundList list : lists) {
            if (list.owner.equalsIgnoreCase(old)) list.owner = newName;
        }
        user.username = newName;
    }

    String newToken() {
        byte[] bytes = new byte[15];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
