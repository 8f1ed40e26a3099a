package com.lanvano.beatport.storage;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.storage.tables.PlayingQueueTable;
import com.lanvano.beatport.storage.tables.RecentSearchesTable;

import io.pivotal.arca.provider.DatabaseConfiguration;
import io.pivotal.arca.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main database provider class for the app. This class contains all common methods used across the app to manipulate data.
 */
public class BeatportDatabaseProvider extends DatabaseProvider {
    /**
     * Log tag taken from the class name, so it follows a rename of the class.
     */
    private static final String TAG = BeatportDatabaseProvider.class.getSimpleName();

    /**
     * The authority is part of every URI in Uris and is passed to applyBatch, so it has to match
     * the authority the provider is declared under.
     */
    public static final String AUTHORITY = "com.lanvano.beatport.providers.BeatportDatabaseProvider";

    /**
     * Table names are also the last path segment of each content URI in Uris, so renaming one
     * changes both the table and its URI.
     */
    static final class Tables {
        public static final String TRACKS_QUEUE = "tracks_queue";
        public static final String CURRENTLY_PLAYING = "currently_playing";
        public static final String RECENT_SEARCHES = "recent_searches";

        private Tables() { }
    }

    /**
     * Enum represent different possible states for a track regarding music playback. Default value is STOPPED to reflect
     * that no music is playing.
     */
    public enum TrackPlayingState {
        STOPPED,
        PREPARING,
        PLAYING,
        PAUSED
    }

    public static final class Uris {
        public static final Uri PLAYING_QUEUE = Uri.parse("content://" + AUTHORITY + "/" + Tables.TRACKS_QUEUE);
        public static final Uri CURRENTLY_PLAYING_SONG = Uri.parse("content://" + AUTHORITY + "/" + Tables.CURRENTLY_PLAYING);
        public static final Uri RECENT_SEARCHES = Uri.parse("content://" + AUTHORITY + "/" + Tables.RECENT_SEARCHES);
    }

    /**
     * This value is handed to the database configuration as the schema version, so it has to
     * change whenever a table definition changes.
     */
    public static final int DATABASE_VERSION = 45;

    @Override
    public boolean onCreate() {
        registerDataset(AUTHORITY, Tables.TRACKS_QUEUE, PlayingQueueTable.class);
        // Also maps paths below the queue URI, such as the URI of a single inserted row, to the
        // same table.
        registerDataset(AUTHORITY, Tables.TRACKS_QUEUE + "/*", PlayingQueueTable.class);
        registerDataset(AUTHORITY, Tables.RECENT_SEARCHES, RecentSearchesTable.class);
        return true;
    }

    @Override
    public DatabaseConfiguration onCreateDatabaseConfiguration() {
        return new DatabaseConfiguration.DefaultDatabaseConfiguration(getContext()) {
            @Override
            public int getDatabaseVersion() {
                return DATABASE_VERSION;
            }
        };
    }

    // Public static methods
    /**
     * Retrieves the identifier of the current track from Beatport local database.
     *
     * @param context Android context used to get access to database.
     * @return The identifier of the current track, or null if not found.
     */
    public static String getCurrentTrackId(Context context) { return queryCurrentTrackId(context.getContentResolver()); }

    /**
     * Returns the id whose current_position is one more than the current track's. With no current
     * track the lookup gives -1, so -1 + 1 = 0 and the row at position 0 is returned. After the
     * last position it returns null.
     */
    public static String getNextTrackId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return getTrackIdAtPosition(contentResolver, getPositionForTrackId(contentResolver, getCurrentTrackId(context)) + 1);
    }

    /**
     * Returns the id whose current_position is one less than the current track's. With no current
     * track this is -1 - 1 = -2, which getTrackIdAtPosition rejects, so it returns null. From
     * position 0 it also returns null.
     */
    public static String getPreviousTrackId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return getTrackIdAtPosition(contentResolver, getPositionForTrackId(contentResolver, getCurrentTrackId(context)) - 1);
    }

    /**
     * Helper method to retrieve an string containing the identifier of the current sound in the database
     * @param contentResolver the context's database resolver
     * @return a string containing the current sound identifier or null if not found or error occurred.
     */
    private static String queryCurrentTrackId(ContentResolver contentResolver) {
        String sndId = null;
        // Matches the non-stopped row. If more than one matched, only the first row the cursor
        // returns is used.
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                                                new String[]{ "api_id" },
                                                "is_currently_playing!=?",
                                                new String[] { TrackPlayingState.STOPPED.name() },
                                                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sndId = cursor.getString(cursor.getColumnIndex("api_id"));
            } else {
                Log.w(TAG, "could not find current playing/paused track");
            }
            cursor.close();
        }
        return sndId;
    }

    /**
     * Queries the database for the the list of sounds in playlist collection.
     * @param context Android context used to access the {@link android.content.ContentProvider}.
     * @return List of sounds used currently on playlist collection.
     */
    public static List<String> getPlaylistCollectionTrackIds(Context context) {
        // Ids come back in the order the provider returns rows, since no sort order is given. An
        // empty queue or a failed query gives an empty list, never null.
        List<String> sndIds = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Uris.PLAYING_QUEUE, new String[]{"api_id"}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    sndIds.add(cursor.getString(cursor.getColumnIndex("api_id")));
                } while(cursor.moveToNext());
            }

            cursor.close();
        }
        return sndIds;
    }

    // STATIC SOUND PLAYER API
    /**
     * Sets the track with the specified track identifier as the currently playing track.
     * @param state State that the track should be given.
     * @param trackId Identifier of the track that should be set.
     */
    public static void setTrackAs(Context context, TrackPlayingState state, String trackId) {
        Log.d(TAG, "setTrackAs" + state + " " + trackId);
        if (trackId != null && !trackId.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put("is_currently_playing", TrackPlayingState.STOPPED.name());
            values.put("current_playtime_milli", 0);

            ContentProviderOperation op = ContentProviderOperation.newUpdate(Uris.PLAYING_QUEUE)
                                            .withValues(values)
                                            .withSelection("api_id!=?", new String[] { trackId })
                                            .build();
            operations.add(op);

            values = new ContentValues();
            values.put("is_currently_playing", state.name());

            op = ContentProviderOperation.newUpdate(Uris.PLAYING_QUEUE)
                    .withValues(values)
                    .withSelection("api_id=?", new String[] { trackId })
                    .build();
            operations.add(op);

            try {
                resolver.applyBatch(AUTHORITY, operations);
                // Observers of both the current-song URI and the queue URI are told, because every
                // row's state may have changed.
                context.getContentResolver().notifyChange(Uris.CURRENTLY_PLAYING_SONG, null);
                context.getContentResolver().notifyChange(Uris.PLAYING_QUEUE, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "setTrackAs" + state.name() + " fails, identifier is empty or null");
        }
    }

    /**
     * Sets the track with the specified track identifier as the currently playing track,
     * which at this point is only preparing playback.
     *
     * @param context Android context used to access database.
     * @param trackId Identifier of the song that should be set.
     */
    public static void setTrackAsPreparing(Context context, String trackId) {
        setTrackAs(context, TrackPlayingState.PREPARING, trackId);
    }

    /**
     * Sets the track with the specified track identifier as the currently playing track.
     *
     * @param context Android context used to access database.
     * @param trackId Identifier of the song that should be set.
     */
    public static void setTrackAsPlaying(Context context, String trackId) {
        setTrackAs(context, TrackPlayingState.PLAYING, trackId);
    }


    /**
     * Sets the track with the specified track identifier as the current track, in paused state.
     *
     * @param context Android context used to access database.
     * @param trackId Identifier of the song that should be set.
     */
    public static void setTrackAsPaused(Context context, String trackId) {
        setTrackAs(context, TrackPlayingState.PAUSED, trackId);
    }

    /**
     * Updates the playtime in milliseconds that the current track has played.
     * @param context Android context used to access database.
     * @param milli int of current milliseconds of playtime for the track
     * @return true if update was a success, false if update fails
     */
    public static boolean setCurrentPlaytime(Context context, int milli) {
        boolean success = false;

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("current_playtime_milli", milli);
        int rows = resolver.update(Uris.PLAYING_QUEUE, values,
                     "is_currently_playing!=?", new String[]{ TrackPlayingState.STOPPED.name()});
        if (rows == 0) {
            Log.w(TAG, "setCurrentPlaytime called when no track is current set to not-stopped");
        } else if (rows == 1) {
            // wanted result
            success = true;
        } else {
            // could not have been more than one current playing song, this should not happen
            Log.e(TAG, "setCurrentPlaytime called and more than one track was updated. This shouldn't happen.");
            success = true;
        }

        if (success) {
            context.getContentResolver().notifyChange(Uris.CURRENTLY_PLAYING_SONG, null);
        }

        return success;
    }

    /**
     * Stops playing any track that might be playing at the moment.
     * This method can be used to set the player in a predictable state,
     * for example after the app has started when it is primed for playback.
     *
     * @param context Android context used to access database.
     */
    public static void stopPlayingAllTracks(Context context) {
        Log.i(TAG, "stopPlayingAllTracks");
        resetPlayingState(context);
        context.getContentResolver().notifyChange(Uris.CURRENTLY_PLAYING_SONG, null);
    }

    /**
     * Sets every track that is not {@link TrackPlayingState#STOPPED} to STOPPED and resets its playtime.
     * @param context Context used to perform the operations on the database.
     */
    private static void resetPlayingState(Context context) {
        Log.i(TAG, "all songs not set to STOPPED will be set to STOPPED, and then notify PLAYING_QUEUE");
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("is_currently_playing", TrackPlayingState.STOPPED.name());
        values.put("current_playtime_milli", 0);
        // Selecting only non-stopped rows means rows that are already STOPPED are not rewritten.
        contentResolver.update(Uris.PLAYING_QUEUE, values,
                "is_currently_playing!=?", new String[]{ TrackPlayingState.STOPPED.name()});
    }

    /**
     * Helper method to find out which {@link com.lanvano.beatport.models.Sound} that is set as current
     *
     * To retrieve only the identifier of the current track, use {@link #getCurrentTrackId(Context)}.
     * @param context Context the data operations can be performed in
     * @return {@link com.lanvano.beatport.models.Sound} model of the current sound, or null if not found.
     */
    public static Sound getCurrentTrack(Context context) {
        Sound sound = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE, null,
                                    "is_currently_playing!=?",
                                    new String[]{ TrackPlayingState.STOPPED.name()},
                                    null);

        List<Sound> list = new ArrayList<>();
        try {
            // On a reflection error the empty list stays in place, so the method falls through to
            // the "no track" branch.
            list = BeatportDatabaseUtils.getTracksFromCursor(cursor);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        if (list.size() > 1) {
            // more than one track is played simultaneously, this should never happen
            Log.e(TAG, "getCurrentTrack, more than one track discovered to be current");
        } else if (list.size() < 1) {
            // no track is set currently as playing, method caller can choice to handle this
            Log.i(TAG, "getCurrentTrack, no track is set as current");
        } else {
            sound = list.get(0);
        }

        return sound;
    }

    /**
     * Method to get the current track's playing state. If no single track is set to a
     * state other than STOPPED, TrackPlayingState.STOPPED will be returned as it is the default state.
     *
     * @param context Context the data operations can be performed in
     * @return {@link TrackPlayingState} enum object containing the track's current playing state
     */
    public static TrackPlayingState getCurrentTrackState(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                                                new String[]{ "is_currently_playing" },
                                                "is_currently_playing!=?",
                                                new String[]{ TrackPlayingState.STOPPED.name()},
                                                null);

        TrackPlayingState state = TrackPlayingState.STOPPED;

        if (cursor != null) {
            int numQueryResults = cursor.getCount();
            if (numQueryResults == 1) {
                cursor.moveToFirst();
                String stateString = cursor.getString(0); // only 1 column, {IS_CURRENTLY_PLAYING} is selected
                state = TrackPlayingState.valueOf(stateString);
            }
            cursor.close();
        }

        return state;
    }

    /**
     * Retrieves the track at the specified {@code position} in the playing queue.
     *
     * @param context Context the data operations can be performed in
     * @param position int of the position of the track for a cursor to move to
     * @return {@link com.lanvano.beatport.models.Sound} model of the sound, or null if not found.
     */
    public static Sound getTrackAtPosition(Context context, int position) {
        Sound sound = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE, null,
                "", null, "current_position ASC");

        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                try {
                    sound = BeatportDatabaseUtils.getTrackFromCursor(cursor);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Cursor can not move to position, queue size: " + cursor.getCount() + ", position: " + position);
            }

            cursor.close();
        }

        return sound;
    }

    /**
     * Helper method to retrieve the name of the current playing track
     */
    public static String getCurrentTrackName(Context context) {
        Sound currentPlayingTrack = getCurrentTrack(context);

        if (currentPlayingTrack != null) {
            return currentPlayingTrack.name;
        }

        return null;
    }

    /**
     * Retrieves from the database the currently set playtime in milliseconds for the
     * currently playing track.
     *
     * @param context Android context used to access database.
     * @return int of milliseconds, or 0 if no track is set as playing or error occurred
     */
    public static int getCurrentPlaytime(Context context) {
        int millis = 0;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                                                null,
                                                "is_currently_playing!=?",
                                                new String[]{ TrackPlayingState.STOPPED.name()},
                                                null);
        if (cursor != null) {
            if (cursor.getCount() == 1 && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                millis = cursor.getInt(cursor.getColumnIndex("current_playtime_milli"));
            }
            cursor.close();
        } else {
            Log.w(TAG, "could not get current playtime, query failed");
        }

        return millis;
    }

    /**
     * Helper method to retrieve how many tracks exists in the current playing queue
     * @param context Context the data operations can be performed in
     * @return int value of the rows in the tracks queue table.
     */
    public static int getQueueCount(Context context) {
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE, null, "", new String[] {}, null);

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        } else {
            Log.e(TAG, "could not get queue count, query failed");
        }

        return count;
    }

    /**
     * Returns a zero-based rank within the queue, or -1 when there is no current track or it is
     * not found.
     */
    public static int getCurrentTrackIndex(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return getTrackIndex(contentResolver, queryCurrentTrackId(contentResolver));
    }

    /**
     * Method to retrieve the position of the sound with {@code trackId} in the database
     * @param contentResolver The {@link ContentResolver} to perform the query on
     * @param trackId The string to search for which will filter the query on
     * @return position of the row if found in the database, -1 if not found, or some error occurred
     */
    private static long getPositionForTrackId(ContentResolver contentResolver, String trackId) {
        long pos = -1;

        if (trackId == null) {
            Log.e(TAG, "could not get row id - trackId was null");
        } else {
            Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                                new String[]{ "current_position" },
                                "api_id=?",
                                new String[] { trackId },
                                null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    pos = cursor.getLong(cursor.getColumnIndex("current_position"));
                } else {
                    pos = -1;
                }
                cursor.close();
            } else {
                pos = -1;
            }

            if (pos == -1) {
                Log.e(TAG, "could not find row id in queue");
            }
        }

        return pos;
    }

    /**
     * Method to retrieve the {@link com.lanvano.beatport.models.Sound} id of the sound that exists at {@code position}
     * in the database
     * @param contentResolver The {@link ContentResolver} to perform the query on
     * @param position The position that will be used to query the database
     * @return {@link String} of the {@link com.lanvano.beatport.models.Sound} id if found, or null if not found or error occurred
     */
    private static String getTrackIdAtPosition(ContentResolver contentResolver, long position) {
        String sndId = null;

        if (position < 0) {
            Log.e(TAG, "could not get track id - negative rowId");
        } else {
            Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                    new String[]{"api_id"},
                    "current_position=?",
                    new String[] {String.valueOf(position) }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sndId = cursor.getString(cursor.getColumnIndex("api_id"));
                }
                cursor.close();
            }

            if (sndId == null) {
                Log.e(TAG, "could not find track id in queue for row " + position);
            }
        }

        return sndId;
    }

    /**
     * Counts the rows whose current_position is lower than the track's, which gives its zero-based
     * rank even when positions have gaps. With positions 0, 3 and 7, the track at 7 gets rank 2.
     */
    private static int getTrackIndex(ContentResolver contentResolver, String trackId) {
        int count = -1;
        if (trackId == null) {
            Log.e(TAG, "could not get current track index - trackId was null");
        } else {
            long rowId = getPositionForTrackId(contentResolver, trackId);
            if (rowId == -1) {
                Log.e(TAG, "could not find row id in queue");
            } else {
                Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                        new String[]{ "current_position" },
                        "current_position<?",
                        new String[] {String.valueOf(rowId) }, null);

                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                } else {
                    count = -1;
                    Log.e(TAG, "could not find track position in queue");
                }
            }
        }

        return count;
    }

    /**
     * LIMIT is appended to the sort order so that only the lowest-positioned row is read. Returns
     * null for an empty queue.
     */
    public static String getFirstTrackId(Context context) {
        String queueItem = null;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                                            new String[] { "api_id" },
                                            null, null,
                                            "current_position ASC LIMIT 1");
            if (cursor.moveToFirst()) {
                queueItem = cursor.getString(cursor.getColumnIndex("api_id"));
            } else {
                Log.w(TAG, "could not get first item, maybe queue is empty?");
            }
        } finally {
           if (cursor != null) {
               cursor.close();
           }
        }

        return queueItem;
    }

    /**
     * Same as getFirstTrackId, but descending, so the highest current_position wins.
     */
    public static String getLastTrackId(Context context) {
        String queueItem = null;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(Uris.PLAYING_QUEUE,
                                            new String[]{"api_id"},
                                            null, null,
                                            "current_position DESC LIMIT 1");
            if (cursor.moveToFirst()) {
                queueItem = cursor.getString(cursor.getColumnIndex("api_id"));
            } else {
                Log.w(TAG, "could not get last item, maybe queue is empty?");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return queueItem;
    }

    /**
     * Pauses the current track that is playing
     * @param context Context the data operations can be performed in
     */
    public static void pauseCurrentlyPlaying(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("is_currently_playing", TrackPlayingState.PAUSED.name());

        int updatedRowCount = contentResolver.update(Uris.PLAYING_QUEUE, values,
                                                         "is_currently_playing=? OR "
                                                         + "is_currently_playing=?",
                                                         new String[]{ TrackPlayingState.PLAYING.name(),
                                                                       TrackPlayingState.PREPARING.name()}
        );

        if (updatedRowCount == 0) {
            Log.w(TAG, "unable to pause, no rows were found that was set to playing or preparing");
        } else if (updatedRowCount == 1) {
            Log.i(TAG, "paused: set one playing/preparing track to paused");
        } else if (updatedRowCount > 1) {
            Log.w(TAG, "more than one row set to paused, this shouldn't happen");
        }

        if (updatedRowCount != 0) {
            context.getContentResolver().notifyChange(Uris.CURRENTLY_PLAYING_SONG, null);
        }
    }


    /**
     * Both PAUSED and PREPARING rows go straight to PLAYING, even though the log text says
     * "preparing".
     */
    public static void resumeCurrentlyPlaying(Context context) {
        Log.i(TAG, "setting track that is paused to be preparing, then notify CURRENTLY_PLAYING_SONG");
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("is_currently_playing", TrackPlayingState.PLAYING.name());

        int updatedRowCount = contentResolver.update(Uris.PLAYING_QUEUE, values,
                "is_currently_playing=? OR "
                        + "is_currently_playing=?",
                new String[]{ TrackPlayingState.PAUSED.name(),
                        TrackPlayingState.PREPARING.name() }
        );

        if (updatedRowCount <= 0) {
            Log.i(TAG, "resumeCurrentlyPlaying called even though no song was paused, ignoring...");
        } else {
            if (updatedRowCount == 1) {
                Log.i(TAG, "changed one track from paused to playing");
            } else {
                Log.w(TAG, "resumeCurrentlyPlaying called and more than one song was updated, this shouldn't happen");
            }
            context.getContentResolver().notifyChange(Uris.CURRENTLY_PLAYING_SONG, null);
        }
    }

    // STATIC TRACK QUEUE API
    /**
     * Deletes all content in the playing queue table in the database.
     * @param context Context the data operations can be performed in
     */
    public static void deleteAllTracks(Context context) {
        Log.i(TAG, "deleting all track and notifying PLAYING_QUEUE");
        context.getContentResolver().delete(Uris.PLAYING_QUEUE, "", new String[] {});
        context.getContentResolver().notifyChange(Uris.PLAYING_QUEUE, null);
    }

    /**
     * Adds one track to the queue
     * @param context Context the data operations can be performed in
     * @param track {@link Sound} object representing the track that will be added to the queue
     */
    public static void addTrack(Context context, Sound track) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = BeatportDatabaseUtils.getTrackContentValues(track, getQueueCount(context));
        contentResolver.insert(Uris.PLAYING_QUEUE, values);
        context.getContentResolver().notifyChange(Uris.PLAYING_QUEUE, null);
    }

    // STATIC PLAYLIST COLLECTION API
    /**
     * Method to store the provided collection in the tracks queue database table
     * @param context {@link Context} where the {@link ContentResolver} can be resolved
     * @param collection collection of sounds that will be used to populate the tracks queue database table
     * @return boolean value representing whether or not the database table was successfully updated
     */
    public static boolean updatePlaylistCollectionInDatabase(Context context, BeatportCollection<Sound> collection) {
        boolean isPlaylistUpdatedInDatabase = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues[] valuesArray = BeatportDatabaseUtils.getTracksContentValues(collection.getItems());

        if (valuesArray != null) {
            // first perform the delete
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // The delete has no selection and must come before the inserts in the list, otherwise
            // it would also remove the rows just inserted.
            ContentProviderOperation deleteOperation = ContentProviderOperation
                    .newDelete(Uris.PLAYING_QUEUE)
                    .build();
            operations.add(deleteOperation);

            for (ContentValues values : valuesArray) {
                ContentProviderOperation insertOperation = ContentProviderOperation
                        .newInsert(Uris.PLAYING_QUEUE)
                        .withValues(values)
                        .build();
                operations.add(insertOperation);
            }

            try {
                resolver.applyBatch(AUTHORITY, operations);
                isPlaylistUpdatedInDatabase = true;
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            } catch (OperationApplicationException applicationException) {
                applicationException.printStackTrace();
            }
        } else {
            Log.w(TAG, "error loading playlist into database");
        }

        return isPlaylistUpdatedInDatabase;
    }

    /**
     * Method to restore the list's ordering using the starting_position field
     * @param context {@link Context} where the {@link ContentResolver} can be resolved
     */
    public static void reorderTracks(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uris.PLAYING_QUEUE,
                                        new String[]{ "api_id", "starting_position" },
                                        null, null, "starting_position ASC");

        List<String> sndIdArrayList = new ArrayList<>();
        List<Integer> startingPositionList = new ArrayList<>();

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("api_id"));
            int startingPosition = cursor.getInt(cursor.getColumnIndex("starting_position"));

            sndIdArrayList.add(id);
            startingPositionList.add(startingPosition);
        }

        cursor.close();

        Collections.sort(startingPositionList);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < sndIdArrayList.size(); ++i) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(Uris.PLAYING_QUEUE);

            builder.withValue("current_position", startingPositionList.get(i));
            builder.withSelection("api_id=?", new String[]{ sndIdArrayList.get(i) });

            operations.add(builder.build());
        }

        try {
            resolver.applyBatch(AUTHORITY, operations);
            resolver.notifyChange(Uris.PLAYING_QUEUE, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to randomize the list's ordering using Java's {@link Collections#shuffle(List)} using the current_position field
     * @param context {@link Context} where the {@link ContentResolver} can be resolved
     */
    public static void shuffleTracks(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uris.PLAYING_QUEUE,
                new String[]{ "api_id", "current_position" },
                null, null, null);

        List<String> sndIdArrayList = new ArrayList<>();
        List<String> currentPositionList = new ArrayList<>();

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("api_id"));
            String currentPosition = cursor.getString(cursor.getColumnIndex("current_position"));

            sndIdArrayList.add(id);
            currentPositionList.add(currentPosition);
        }

        cursor.close();

        // An empty queue gives an empty batch, which is still applied and notified.
        Collections.shuffle(currentPositionList);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < sndIdArrayList.size(); ++i) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(Uris.PLAYING_QUEUE);

            builder.withValue("current_position", currentPositionList.get(i));
            builder.withSelection("api_id=?", new String[]{ sndIdArrayList.get(i) });

            operations.add(builder.build());
        }

        try {
            resolver.applyBatch(AUTHORITY, operations);
            resolver.notifyChange(Uris.PLAYING_QUEUE, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    // STATIC RECENT SEARCHES API
    /**
     * Adds a search term to the database recents searches table and then manages
     * the table to set a cap on the maximum number of entries based on a variable
     * (currently called RECENT_SEARCH_SIZE_LIMIT)
     * @param context Context the data operations can be performed in
     * @param searchTerm {@link String} of the search term to be added to the database table
     */
    public static void addRecentSearchTerm(Context context, String searchTerm) {
        Log.i(TAG, "adding recent search term to db: " + searchTerm);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("search_term", searchTerm);
        Uri uri = contentResolver.insert(Uris.RECENT_SEARCHES, values);

        if (uri != null) {
            // row was inserted
            trimRecentSearches(context);
            contentResolver.notifyChange(Uris.RECENT_SEARCHES, null);
        } else {
            Log.w(TAG, "addRecentSearchTerm insertion failed");
        }
    }

    /**
     * Helper method to remove old search entries from the database.
     * @param context Context the data operations can be performed in
     */
    private static void trimRecentSearches(Context context) {
        Log.i(TAG, "deleting old search terms");
        ContentResolver contentResolver = context.getContentResolver();

        // Newest first, assuming _id grows with insertion.
        Cursor cursor = contentResolver.query(Uris.RECENT_SEARCHES, null, null, null,
                "_id DESC");

        if (cursor != null) {
            if (cursor.getCount() > RecentSearchesTable.RECENT_SEARCH_SIZE_LIMIT) {
                // Row LIMIT-1 is the oldest row to keep. For example, with a limit of 10 and 12
                // rows, the row at index 9 is kept and the 2 rows with a smaller _id are deleted.
                cursor.moveToPosition(RecentSearchesTable.RECENT_SEARCH_SIZE_LIMIT - 1);
                int idxColumnId = cursor.getColumnIndex("_id");

                // id of the oldest entry to keep; everything older is deleted
                long id = cursor.getLong(idxColumnId);
                contentResolver.delete(Uris.RECENT_SEARCHES, "_id < ?",
                        new String[]{String.valueOf(id)});
            }
            cursor.close();
        }
    }

    // STATIC UTIL METHODS
    /**
     * Removes all content from all tables in the database
     * @param context Context the data operations can be performed in
     */
    public static void clearAllTables(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(Uris.PLAYING_QUEUE, null, null);
        contentResolver.delete(Uris.RECENT_SEARCHES, null, null);
    }

    /**
     * Retrieves from the currently available data the {@link com.lanvano.beatport.models.Sound} with
     * id {@code soundId}. Returns null if the track was not found or error occurred.
     *
     * @param context Android context
     * @param soundId Track ID string
     * @return {@link Sound} matching the identifier or null.
     */
    public static Sound getTrackFromId(Context context, String soundId) {
        Sound sound = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uris.PLAYING_QUEUE, null,
                "api_id = ?",
                new String[] { soundId },
                "current_position ASC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    sound = BeatportDatabaseUtils.getTrackFromCursor(cursor);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Cursor can not move to position, queue size: " + cursor.getCount() + ", soundId: " + soundId);
            }

            cursor.close();
        }

        return sound;
    }

    /**
     * The notification URI is registered for the three known URIs, so that the notifyChange calls
     * in this class refresh open cursors.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            if (uri.equals(Uris.PLAYING_QUEUE) ||
                uri.equals(Uris.CURRENTLY_PLAYING_SONG) ||
                uri.equals(Uris.RECENT_SEARCHES)) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return cursor;
    }
}
