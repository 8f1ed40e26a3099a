package com.lanvano.beatport.storage.tables;

import io.pivotal.arca.provider.Column;
import io.pivotal.arca.provider.SQLiteTable;
import io.pivotal.arca.provider.Unique;

/**
 * Class to represent the schema of the track table in the database.
 * <p/>
 * Also used for the PlayingQueueTable provider.
 */
public class TrackTable extends SQLiteTable {
    public interface Columns extends SQLiteTable.Columns {

        // this is the id that comes from the API that uniquely identifies it
        // the API_ID column is marked as unique as both the DB and Android ContentProviders
        // both essentially use their own numbering scheme so in order to
        // distinguish between items that we already have and those that we don't
        // the API_ID is how us and the server determine if our version is the same
        // as the remote one
        String UNIQUE_IDENTIFIER = "api_id";

        // this indicates the playing position at this point (if it's in the playing queue)
        @Column(Column.Type.INTEGER)
        String CURRENT_POSITION = "current_position";

        // Database keys
        @Column(Column.Type.TEXT)
        @Unique(Unique.OnConflict.REPLACE)
        String API_ID = "api_id";
        /**
         * Stored as REAL, so the sync time is a floating point number, not text.
         */
        @Column(Column.Type.REAL)
        String API_SYNC_TIME = "api_sync_time";
        @Column(Column.Type.TEXT)
        String ARTISTS_DISPLAY_STRING = "artists_display_string";
        @Column(Column.Type.TEXT)
        String AVAILABLE_DATE = "available_date";
        @Column(Column.Type.INTEGER)
        String BPM = "bpm";
        @Column(Column.Type.TEXT)
        String CREATED = "created";
        @Column(Column.Type.INTEGER)
        String DURATION = "duration";
        @Column(Column.Type.INTEGER)
        String FILE_SIZE = "file_size";
        @Column(Column.Type.TEXT)
        String FORMAT = "format";
        @Column(Column.Type.INTEGER)
        String HEART_COUNT = "heart_count";
        /**
         * The IS_ flags are stored as INTEGER, so booleans are kept as numbers.
         */
        @Column(Column.Type.INTEGER)
        String IS_LOCKED = "is_locked";
        @Column(Column.Type.INTEGER)
        String IS_PUBLIC = "is_public";
        @Column(Column.Type.INTEGER)
        String IS_STREAMABLE = "is_streamable";
        @Column(Column.Type.TEXT)
        String KEY = "key";
        @Column(Column.Type.TEXT)
        String IMAGE_URL = "image";
        @Column(Column.Type.TEXT)
        String LABEL_SMALL_IMAGE_URL = "label_small_image";
        @Column(Column.Type.TEXT)
        String MIX_NAME = "mix_name";
        @Column(Column.Type.TEXT)
        String MIX_TYPE = "mix_type";
        @Column(Column.Type.TEXT)
        String MODIFIED = "modified";
        @Column(Column.Type.TEXT)
        String IS_EXCLUSIVE_UNTIL = "is_exclusive_until";
        @Column(Column.Type.TEXT)
        String NAME = "name";
        @Column(Column.Type.INTEGER)
        String PLAY_COUNT = "plays";
        @Column(Column.Type.INTEGER)
        String PRO_ID = "pro_id";
        @Column(Column.Type.TEXT)
        String PRO_SLUG = "pro_slug";
        @Column(Column.Type.TEXT)
        String PRO_URL = "pro_url";
        @Column(Column.Type.TEXT)
        String RELEASE_DATE = "release_date";
        @Column(Column.Type.TEXT)
        String TYPE = "type";
        @Column(Column.Type.TEXT)
        String URL = "url";
        @Column(Column.Type.TEXT)
        String WAVEFORM_URL = "waveform";
        @Column(Column.Type.TEXT)
        String STREAM_URL = "stream";
        @Column(Column.Type.TEXT)
        String TAGS = "tags";

        /**
         * BLOB columns hold nested objects as raw bytes; how they are encoded is up to the code
         * that writes them.
         */
        @Column(Column.Type.BLOB)
        String ARTISTS = "artists";
        @Column(Column.Type.BLOB)
        String LABEL = "label";
        @Column(Column.Type.BLOB)
        String GENRES = "genres";
        @Column(Column.Type.BLOB)
        String TERRITORY_RESTRICTIONS = "territory_restrictions";
        @Column(Column.Type.BLOB)
        String OWNER = "owner_profile";

        /**
         * This and the next two columns hold playback state, which applies to queue rows.
         */
        @Column(Column.Type.INTEGER)
        String CURRENT_PLAYTIME_MILLI = "current_playtime_milli";
        @Column(Column.Type.INTEGER)
        String STARTING_POSITION = "starting_position";
        /**
         * Stored as TEXT rather than INTEGER like the other flags, so comparisons must match the
         * exact stored string.
         */
        @Column(Column.Type.TEXT)
        String IS_CURRENTLY_PLAYING = "is_currently_playing";
    }
}
