/*
 * Builds explicit Intents addressed to PlaybackService, one factory per command. Each names its
 * command with an action string and carries any arguments as extras. Callers pass the result to
 * startService, as PlaybackControlBroadcastReceiver does.
 */
package com.lanvano.beatport.playback;

import android.content.Context;
import android.content.Intent;

import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

import java.util.Arrays;

public class PlaybackServiceIntentBuilder {
    /** Player Controls **/
    public static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("stop");
        return intent;
    }

    public static Intent createPauseIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("pause");
        return intent;
    }

    /* Toggles the shuffle mode of the playlist */
    public static Intent createToggleShuffleIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("shuffle");
        return intent;
    }

    /* Toggles the repeat mode of the playlist */
    public static Intent createToggleRepeatIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("repeat");
        return intent;
    }

    /**
     * Delegates with a null id, which leaves the ID_FOR_TRACK extra out entirely rather than
     * storing a null value.
     */
    public static Intent createPlayIntent(Context context) {
        return createPlayIntent(context, null);
    }

    public static Intent createPlayIntent(Context context, String trackId) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("play");
        if(trackId != null) {
            // This is the same extra key the playlist intent uses for its starting track.
            intent.putExtra("ID_FOR_TRACK", trackId);
        }
        return intent;
    }

    public static Intent createPlayPauseIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("play_pause");
        return intent;
    }


    public static Intent createPlayNextIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("play_next");
        return intent;
    }

    public static Intent createPlayPreviousIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("play_previous");
        return intent;
    }

    public static Intent createPlayFirstIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("play_first");
        return intent;
    }

    /** Creates an Intent for playing a single track. **/
    public static Intent createPlaylistIntent(Context context, Sound track) {
        SoundCollection playlist = new SoundCollection(new CollectionMetadata());
        playlist.setItems(Arrays.asList(track));
        return createPlaylistIntent(context, playlist, track);
    }


    public static Intent createPlaylistIntent(Context context, BeatportCollection<Sound> playlist, Sound track) {
        // The extra holds whatever getSizedStreamablePlaylistForService returns for this playlist
        // and track, not the playlist passed in. The track is dereferenced for its id, so it must
        // not be null.
        BeatportCollection<Sound> validTracks = SoundCollection.getSizedStreamablePlaylistForService(playlist, track);

        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("play_playlist");
        intent.putExtra("COLLECTION_FOR_PLAYLIST", validTracks);
        intent.putExtra("ID_FOR_TRACK", track.id);
        return intent;
    }

    /** Player Functions **/
    public static Intent createSeekIntent(Context context, int seekToTimeMillis) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("player__seek");
        intent.putExtra("SEEK_TIME", seekToTimeMillis);
        return intent;
    }

    /**
     * The fade length goes under the DELAY_AMOUNT key, and the fade-up intent below uses the same
     * key.
     */
    public static Intent createFadedownIntent(Context context, int fadeLengthInMillis) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("player__fadedown");
        intent.putExtra("DELAY_AMOUNT", fadeLengthInMillis);
        return intent;
    }

    public static Intent createFadeupIntent(Context context, int fadeLengthInMillis) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("player__fadeup");
        intent.putExtra("DELAY_AMOUNT", fadeLengthInMillis);
        return intent;
    }
}
