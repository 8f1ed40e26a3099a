/*
 * Runs audio playback as an Android Service that takes every command as an Intent through
 * onStartCommand and hands it to one of two background HandlerThreads. Actions prefixed with
 * PLAYER_MESSAGE_CONSTANT go to PlayerHandler, which drives the PlaybackInterface in mPlayer
 * (prepare, play, pause, seek, fade). All other actions go to CommandHandler, which resolves
 * playlist navigation, shuffle and repeat through BeatportDatabaseProvider and then re-enters
 * onStartCommand with a player action. Both threads share mPlayer, volume, currentSoundId,
 * playStartTime and stoppedByUser. State changes go to the application's Otto bus on the main
 * thread, play starts and stops go to PlayCountService, and PlaytimeTimer saves the position each
 * second.
 */
package com.lanvano.beatport.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.ErrorMessageBuilder;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.playback.mediaplayer.ExternalControlManager;
import com.lanvano.beatport.playback.mediaplayer.MediaPlayerFactory;
import com.lanvano.beatport.playback.mediaplayer.MediaPlayerFactoryImp;
import com.lanvano.beatport.playback.mediaplayer.PlaybackInterface;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the MediaPlayer listener for buffering, completion and error. configurePlayer
 * attaches the service to whichever player is in mPlayer, so these callbacks read mPlayer rather
 * than the MediaPlayer argument.
 */
public class PlaybackService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = PlaybackService.class.getSimpleName();
    /**
     * Intent extra keys shared with callers that build intents for this service. EXTRA_TRACK_ID
     * carries a track id string, while EXTRA_TRACK_TO_PLAY carries a serialized Sound for the
     * player thread.
     */
    public static final String EXTRA_TRACK_ID = "ID_FOR_TRACK";
    public static final String EXTRA_TRACK_TO_PLAY = "TRACK_TO_PLAY";
    public static final String EXTRA_PLAYLIST_URL = "URL_TO_PLAYLIST";
    public static final String EXTRA_PLAYLIST_COLLECTION = "COLLECTION_FOR_PLAYLIST";
    public static final String EXTRA_PLAY_NEW_PLAYLIST = "PLAY_NEW_PLAYLIST";
    public static final String EXTRA_SEEK_TIME = "SEEK_TIME";
    /**
     * Milliseconds to delay a fade message. onStartCommand reads it with a default of 0, so a fade
     * intent without it runs as soon as the player thread is free.
     */
    public static final String EXTRA_DELAY_TIME = "DELAY_AMOUNT";

    /**
     * Prefix that decides routing in onStartCommand: any action starting with it is queued on
     * PlayerHandler, any other on CommandHandler. The ACTION_MEDIA_* values below carry it; the
     * plain ACTION_* values do not.
     */
    protected static final String PLAYER_MESSAGE_CONSTANT = "player__";
    protected static final String ACTION_PLAY = "play";
    protected static final String ACTION_PAUSE = "pause";
    protected static final String ACTION_STOP = "stop";
    protected static final String ACTION_PLAY_PAUSE = "play_pause";
    protected static final String ACTION_PLAY_NEXT = "play_next";
    protected static final String ACTION_PLAY_PREVIOUS = "play_previous";
    protected static final String ACTION_PLAY_FIRST = "play_first";
    protected static final String ACTION_PLAY_PLAYLIST = "play_playlist";
    protected static final String ACTION_SHUFFLE = "shuffle";
    protected static final String ACTION_REPEAT = "repeat";
    protected static final String ACTION_MEDIA_PLAY = PLAYER_MESSAGE_CONSTANT + "play";
    protected static final String ACTION_MEDIA_PAUSE = PLAYER_MESSAGE_CONSTANT + "pause";
    protected static final String ACTION_MEDIA_STOP = PLAYER_MESSAGE_CONSTANT + "stop";
    protected static final String ACTION_MEDIA_RESUME = PLAYER_MESSAGE_CONSTANT + "resume";
    protected static final String ACTION_MEDIA_SEEK = PLAYER_MESSAGE_CONSTANT + "seek";
    protected static final String ACTION_MEDIA_FADEDOWN = PLAYER_MESSAGE_CONSTANT + "fadedown";
    protected static final String ACTION_MEDIA_FADEUP = PLAYER_MESSAGE_CONSTANT + "fadeup";

    /**
     * Milliseconds of playback after which "previous" restarts the current track instead of moving
     * back. The check is strictly greater, so a position of 3999 ms still moves to the previous
     * track while 4000 ms restarts.
     */
    public static final int GO_TO_PREVIOUS_THRESHOLD = 3999;
    /**
     * Message.what codes. onStartCommand clears pending messages per code, so commands and fade
     * steps are de-duplicated independently of each other.
     */
    private static final int MESSAGE_WHAT_COMMAND = 0;
    private static final int MESSAGE_WHAT_FADE = 1;

    /**
     * CommandHandler runs on its own thread and also hosts PlaytimeTimer. PlayerHandler owns the
     * player calls and is also the monitor used by resetPlayer and by the synchronized
     * PlayerHandler methods.
     */
    private CommandHandler messageHandler;
    private PlayerHandler playerHandler;

    /**
     * Last collection received through ACTION_PLAY_PLAYLIST. It is written to the database, which
     * is where next, previous, first and last track ids are read from.
     */
    private BeatportCollection<Sound> playlistCollection = null;
    private PlaytimeTimer playtimeTimer;

    /**
     * True once a stop has been reported for the current play, by stopAudio or onCompletion.
     * playAudio checks it so reportPlayStop is not sent twice for one play, and every new start
     * sets it back to false.
     */
    private boolean stoppedByUser = false;

    /**
     * Factory and player are protected so setMediaPlayerFactory can swap them. mPlayer is replaced
     * by resetPlayer and switchToPreparedPlayer, and both handlers check it for null before
     * dispatching.
     */
    protected MediaPlayerFactory mMediaPlayerFactory = new MediaPlayerFactoryImp();
    protected PlaybackInterface mPlayer = null;
    /**
     * Current output volume, shared by fadeDown and fadeUp across successive fade messages;
     * configurePlayer resets it to 1.0.
     */
    private float volume = 1.0f;
    /**
     * Repeat and shuffle flags are loaded from SharedPreferences in onCreate, saved together
     * whenever either is toggled, and published through PlaybackConfigEvent.
     */
    public boolean mRepeatSong = false;
    public boolean mShuffled = false;

    /**
     * Holds cached PlaybackInterface instances keyed by sound id, so playAudio can switch to a
     * player that is already prepared or preparing instead of preparing again.
     */
    private MediaPlayerManager mediaPlayerManager;

    private ExternalControlManager externalControlManager;

    /**
     * Wall-clock start of the current play in ms, -1 until the first start. reportPlayStop sends a
     * duration of 0 while it is not positive.
     */
    private long playStartTime = -1;
    /**
     * Id sent with reportPlayStop. It is set when playback of a sound starts and cleared to empty
     * at the beginning of every new load in playAudio.
     */
    private String currentSoundId = "";

    /**
     * Fires a PendingIntent. A cancelled one only prints its stack trace, so the command it
     * carried is dropped.
     */
    private void sendPendingIntent(PendingIntent pi) {
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks PlayCountService, through a started-service intent, to record a play for the given id.
     */
    private void reportPlay(String id) {
        getApplicationContext().startService(PlayCountService.createPlayReportIntent(getApplicationContext(), id));
    }

    private void postPlaybackEvent(PlaybackEvent.PlaybackEventType eventType)
    {
        postToBus(new PlaybackEvent(eventType));
    }
    
    private void postPlaylistChanged(PlaylistChangedEvent event) {
        postToBus(event);
    }

    /**
     * Skips posting when the application or its bus is null. Callers run on the handler threads,
     * so each event is re-posted to the main looper and delivered there in posting order.
     */
    private void postToBus(final Object event) {

        // post the event to the bus instance associated with the app
        BeatportApplication app = (BeatportApplication)getApplication();
        if (app != null) {
            final Bus bus = app.getBus();
            if (bus != null) {
                // the bus is posted to on the main thread
                new Handler(app.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bus.post(event);
                    }
                });
            }
        }
    }
    
    /**
     * Carries no data; its arrival alone signals that a playlist was stored in the database.
     */
    public static class PlaylistChangedEvent {

    }
    
    /**
     * Posted by CommandHandler before it acts on a play, pause, next or previous command, and by
     * onCompletion as NEXT. Subscribers therefore learn which action was requested, not whether it
     * succeeded.
     */
    public static class PlaybackEvent {
        public enum  PlaybackEventType {
            NEXT,
            PREVIOUS,
            PLAY,
            PAUSE
        }
        
        public PlaybackEventType type;
        
        PlaybackEvent( PlaybackEventType type) {
            this.type = type;
        }
    }

    /**
     * bufferPercent is a fraction from 0 to 1, not a percentage: onBufferingUpdate divides the
     * clamped percent by 100.
     */
    public static class BufferChangedEvent {
        public float bufferPercent;

        public BufferChangedEvent(float bufferPercent) {
            this.bufferPercent = bufferPercent;
        }
    }

    /**
     * Snapshot of repeat and shuffle, posted after each toggle and returned by
     * producePlaybackConfig to new subscribers.
     */
    public static class PlaybackConfigEvent {
        public boolean repeated;
        public boolean shuffled;

        public PlaybackConfigEvent(boolean repeated, boolean shuffled) {
            this.repeated = repeated;
            this.shuffled = shuffled;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both threads run at audio priority. Commands and the playtime timer run on one, player
        // operations on the other, so the two kinds of work are queued separately.
        HandlerThread commandThread = new HandlerThread("MessageHandlerThread", Process.THREAD_PRIORITY_AUDIO);
        commandThread.start();
        messageHandler = new CommandHandler(commandThread.getLooper());

        HandlerThread playerThread = new HandlerThread("PlayerHandlerThread", Process.THREAD_PRIORITY_AUDIO);
        playerThread.start();
        playerHandler = new PlayerHandler(playerThread.getLooper());
        playtimeTimer = new PlaytimeTimer(messageHandler);

        BeatportDatabaseProvider.pauseCurrentlyPlaying(this);

        // Load shuffle from memory settings
        mShuffled = SharedPreferencesUtils.loadPlaybackConfigShuffle(this);

        // Load Repeat from memory settings
        mRepeatSong = SharedPreferencesUtils.loadPlaybackConfigRepeat(this);

        // Creates the first player and attaches the service as its listener. This must follow the
        // handler setup above, because resetPlayer locks on playerHandler.
        resetPlayer();
        ensureExternalControl();
        ensureMediaPlayerManager();
        ((BeatportApplication)getApplication()).getBus().register(this);
    }

    /**
     * Creates the MediaPlayerManager lazily, so a manager injected through setMediaPlayerManager
     * before this runs is kept.
     */
    private void ensureMediaPlayerManager() {
        if (mediaPlayerManager == null) {
            mediaPlayerManager = new MediaPlayerManager(this,
                    ((BeatportApplication)getApplication()).getNetworkManager());
        }
    }

    /**
     * Releases the player, external controls and cached players. Quitting the loopers discards any
     * queued commands, fade steps and timer posts, and the database is told to pause the current
     * track, as in onCreate.
     */
    @Override
    public void onDestroy() {
        ((BeatportApplication)getApplication()).getBus().unregister(this);
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;

        }
        if (externalControlManager != null) {
            externalControlManager.tearDown();
            externalControlManager = null;
        }
        if (mediaPlayerManager != null) {
            mediaPlayerManager.clear();
        }
        messageHandler.getLooper().quit();
        playerHandler.getLooper().quit();
        BeatportDatabaseProvider.pauseCurrentlyPlaying(this);
    }

    /**
     * Start-only service: binding returns null, and clients talk to it through intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Single entry point for external intents and for the service's own internal commands, which
     * call it directly with flags and startId of 0. An intent with no action is never queued.
     * START_NOT_STICKY means the system does not recreate the service with a null intent after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent incoming, int flags, int startId) {

        Message message = messageHandler.obtainMessage();
        message.obj = incoming;

        if ((incoming != null) && (incoming.getAction() != null)) {
            // try not to modify or dereference the Intent after we send it to the
            // Message
            if (incoming.getAction().equals(ACTION_MEDIA_FADEDOWN) || incoming.getAction().equals(ACTION_MEDIA_FADEUP)) {
                // Fade steps go to the player thread after EXTRA_DELAY_TIME ms. Any fade step
                // still waiting is removed first, so only the newest fade, down or up, stays
                // queued.
                message.what = MESSAGE_WHAT_FADE;

                playerHandler.removeMessages(MESSAGE_WHAT_FADE);
                playerHandler.sendMessageDelayed(message, incoming.getIntExtra(EXTRA_DELAY_TIME, 0));
            } else {
                message.what = MESSAGE_WHAT_COMMAND;

                // A new command cancels commands still waiting on either thread, so rapid taps
                // collapse to the latest one. Internal helpers also come through here, so
                // forwarding a player action from CommandHandler drops any other command queued
                // behind it.
                messageHandler.removeMessages(MESSAGE_WHAT_COMMAND);
                playerHandler.removeMessages(MESSAGE_WHAT_COMMAND);

                Log.d(TAG, "COMMAND STARTED " + incoming.getAction());

                // Routing depends only on the prefix: "player__pause" goes to PlayerHandler, while
                // "pause" goes to CommandHandler, which later turns it into "player__pause".
                if ((incoming != null) && (incoming.getAction() != null) && (incoming.getAction().startsWith(PLAYER_MESSAGE_CONSTANT))) {
                    playerHandler.sendMessage(message);
                } else {
                    messageHandler.sendMessage(message);
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Runs on the command thread and turns user-level actions into database updates and player
     * actions. PLAY_PAUSE is first resolved to PLAY or PAUSE from the player's state; then a
     * single chain of comparisons dispatches, and unknown actions are ignored.
     */
    final class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Intent incoming = (Intent) message.obj;
            String incomingAction = incoming.getAction();

            Log.d(TAG, "COMMAND PERFORMING " + incomingAction);

            if (null == mPlayer) {
                Log.i(TAG, "service was started with a null player");
            } else if (null == incomingAction) {
                Log.i(TAG, "service was started with no action");
            } else {
                // Pause when audio is playing, or when it is preparing and will start on its own
                // once prepared. Otherwise play, which either resumes or loads a track.
                if (incomingAction.equals(ACTION_PLAY_PAUSE) && (null != mPlayer)) {
                    Log.i(TAG, "handleMessage ACTION_PLAY_PAUSE");
                    if (mPlayer.isPrepared() && mPlayer.isPlaying()) {
                        Log.i(TAG, "Convert to ACTION_PAUSE because we were playing");
                        incomingAction = ACTION_PAUSE;
                    } else if (mPlayer.isPreparing() && !mPlayer.shouldPauseOnPrepared()) {
                        Log.i(TAG, "Convert to ACTION_PAUSE we were preparing and set to play when complete");
                        incomingAction = ACTION_PAUSE;
                    } else {
                        Log.i(TAG, "Convert to ACTION_PLAY");
                        incomingAction = ACTION_PLAY;
                    }
                }

                // PLAY, PAUSE, NEXT, PREVIOUS, PLAY_FIRST and PLAY_PLAYLIST post their
                // PlaybackEvent before doing the work, so the event is sent even when the work
                // finds no track.
                if (incomingAction.equals(ACTION_PLAY)) {
                    Log.i(TAG, "handleMessage ACTION_PLAY");
                    postPlaybackEvent(PlaybackEvent.PlaybackEventType.PLAY);
                    handlePlayIntent(incoming);

                } else if (incomingAction.equals(ACTION_PAUSE)) {
                    Log.i(TAG, "handleMessage ACTION_PAUSE");
                    postPlaybackEvent(PlaybackEvent.PlaybackEventType.PAUSE);
                    pausePlayback();

                } else if (incomingAction.equals(ACTION_PLAY_NEXT)) {
                    Log.i(TAG, "handleMessage ACTION_PLAY_NEXT");
                    postPlaybackEvent(PlaybackEvent.PlaybackEventType.NEXT);
                    playNextTrack();

                } else if (incomingAction.equals(ACTION_PLAY_PREVIOUS)) {
                    Log.i(TAG, "handleMessage ACTION_PLAY_PREVIOUS");
                    postPlaybackEvent(PlaybackEvent.PlaybackEventType.PREVIOUS);
                    playPreviousTrack();

                } else if (incomingAction.equals(ACTION_PLAY_FIRST)) {
                    postPlaybackEvent(PlaybackEvent.PlaybackEventType.PLAY);
                    Log.i(TAG, "handleMessage ACTION_PLAY_FIRST");
                    playFirstTrack();

                } else if (incomingAction.equals(ACTION_STOP)) {
                    // STOP, SHUFFLE and REPEAT post no PlaybackEvent; the two toggles post a
                    // PlaybackConfigEvent instead.
                    Log.i(TAG, "handleMessage ACTION_STOP");
                    stopPlayback();

                } else if (incomingAction.equals(ACTION_PLAY_PLAYLIST)) {
                    postPlaybackEvent(PlaybackEvent.PlaybackEventType.PLAY);
                    Log.i(TAG, "handleMessage ACTION_PLAY_PLAYLIST");
                    handlePlaylist(incoming);

                }  else if (incomingAction.equals(ACTION_SHUFFLE)) {
                    Log.i(TAG, "handleMessage ACTION_SHUFFLE");
                    toggleShuffle(incoming);

                } else if (incomingAction.equals(ACTION_REPEAT)) {
                    Log.i(TAG, "handleMessage ACTION_REPEAT");
                    toggleRepeat(incoming);
                }
            }
        }

        /**
         * Flips shuffle, then asks the database to shuffle or restore order, saves both flags and
         * posts the new state. The intent argument is not read.
         */
        private void toggleShuffle(Intent intent) {

            mShuffled = !mShuffled;

            // Update Database.
            if (mShuffled) {
                BeatportDatabaseProvider.shuffleTracks(PlaybackService.this);
            } else {
                BeatportDatabaseProvider.reorderTracks(PlaybackService.this);
            }

            // Update Preferences.
            SharedPreferencesUtils.savePlaybackConfig(PlaybackService.this, mRepeatSong, mShuffled);
            postToBus( new PlaybackConfigEvent(mRepeatSong, mShuffled));
        }

        /**
         * In this class repeat is read only by onCompletion and the config event, so no database
         * reorder is done here. The intent argument is not read.
         */
        private void toggleRepeat(Intent intent) {
            mRepeatSong = !mRepeatSong;

            // Update Preferences.
            SharedPreferencesUtils.savePlaybackConfig(PlaybackService.this, mRepeatSong, mShuffled);
            postToBus(new PlaybackConfigEvent(mRepeatSong, mShuffled));
        }

        /**
         * Needs EXTRA_PLAYLIST_URL or EXTRA_PLAYLIST_COLLECTION. It first builds the follow-up
         * play intent, for the given EXTRA_TRACK_ID or else the first track, then stores the
         * collection. Only if the database update returns true does it send that intent back to
         * this service. When both extras are present the URL branch wins and the collection is not
         * stored.
         */
        private void handlePlaylist(Intent intent) {

            if (intent.hasExtra(EXTRA_PLAYLIST_URL) ||
                intent.hasExtra(EXTRA_PLAYLIST_COLLECTION)) {

                Intent playPendingIntent;

                if (intent.hasExtra(EXTRA_TRACK_ID)) {
                    // play this track after loading the playlist
                    String trackToPlay = intent.getStringExtra(EXTRA_TRACK_ID);
                    Log.i(TAG, "ACTION_PLAY_PLAYLIST with companion track url: " + trackToPlay);
                    playPendingIntent = PlaybackServiceIntentBuilder.createPlayIntent(PlaybackService.this, trackToPlay);
                } else {
                    playPendingIntent = PlaybackServiceIntentBuilder.createPlayFirstIntent(PlaybackService.this);
                }

                if (intent.hasExtra(EXTRA_PLAYLIST_URL)) {
                    // playlists given only by url are not supported, so this event is ignored
                    Log.w(TAG, "CALLED PLAYBACK SERVICE WITH ONLY A COLLECTION URL, not currently supported");

                } else if (intent.hasExtra(EXTRA_PLAYLIST_COLLECTION)) {
                    // The comparison runs before updating the database because it must see the old
                    // playlist; after the update both sides would match.
                    playlistCollection = (BeatportCollection<Sound>)intent.getSerializableExtra(EXTRA_PLAYLIST_COLLECTION);
                    // if the playlist has changed, set flag to play new playlist
                    if (isPlaylistChanged(playlistCollection))
                        playPendingIntent.putExtra(EXTRA_PLAY_NEW_PLAYLIST, true);

                    // When shuffle is on, shuffleTracks runs again after every stored playlist,
                    // just as toggleShuffle does when shuffle is turned on.
                    if ( BeatportDatabaseProvider.updatePlaylistCollectionInDatabase(PlaybackService.this, playlistCollection) ) {
                        if (mShuffled) {
                            BeatportDatabaseProvider.shuffleTracks(PlaybackService.this);
                        }
                        postPlaylistChanged(new PlaylistChangedEvent());

                        // launch the player with the new playlist
                        PendingIntent pi = PendingIntent.getService(PlaybackService.this, 0, playPendingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // FLAG_CANCEL_CURRENT with request code 0 cancels an earlier matching
                        // PendingIntent and creates a new one, so this playlist's play intent is
                        // delivered with its own extras rather than stale ones.
                        sendPendingIntent(pi);
                    }
                }
            }
        }

        // check if playlist songs have changed by getting ids from db and in the intent and compare them
        private boolean isPlaylistChanged(BeatportCollection<Sound> latestPlaylistCollection) {
            // Compares ids as sets, so order and duplicates do not count. Stored [a, b, c] against
            // new [c, b, a] is unchanged, while [a, b] against [a, b, c] is changed, so a
            // reshuffle alone never counts as a new playlist.
            List<String> currentPlaylistTrackIds = BeatportDatabaseProvider.getPlaylistCollectionTrackIds(getBaseContext());
            Set<String> currentPlaylistTrackIdsSet = new HashSet<String>(currentPlaylistTrackIds);
            Set<String> latestPlaylistTrackIdsSet = new HashSet<String>();
            // for all sounds in the latest playlist, collect their ids
            for(Sound s: latestPlaylistCollection.getItems()) {
                latestPlaylistTrackIdsSet.add(s.id);
            }
            
            // compare current playlist tracks ids with new playlist tracks ids
            return !currentPlaylistTrackIdsSet.equals(latestPlaylistTrackIdsSet);
        }

    }

    /**
     * With EXTRA_TRACK_ID the given track is loaded. Without it the player thread is asked to
     * resume, and it reloads the current track if the player no longer holds it.
     */
    private void handlePlayIntent(Intent incoming) {

        if (incoming.hasExtra(EXTRA_TRACK_ID)) {
            String trackToPlay = incoming.getStringExtra(EXTRA_TRACK_ID);
            Log.i(TAG, "ACTION_PLAY with song id: " + trackToPlay);
            playTrack( trackToPlay );
        } else {
            // see if we are supposed to resume currently paused track
            resumePlayback();
        }
    }

    /**
     * At the end of the queue, when there is no next id, playback wraps around to the first track.
     */
    private void playNextTrack() {
        String nextTrack = BeatportDatabaseProvider.getNextTrackId(this);
        if (nextTrack != null) {
            Log.i(TAG, "going to next track: " + nextTrack);
            playTrack(nextTrack);
        } else {
            Log.w(TAG, "next track doesn't exist, going to the first track");
            playFirstTrack();
        }
    }

    /**
     * Example: at 5000 ms into a prepared track, the track restarts from 0. At 2000 ms, or while
     * still preparing, the previous track plays, wrapping to the last track at the start of the
     * queue. mPlayer is used unchecked here because CommandHandler calls this only after its own
     * null check.
     */
    private void playPreviousTrack() {
        if (mPlayer.isPrepared() && mPlayer.getCurrentPosition() > GO_TO_PREVIOUS_THRESHOLD) {
            Log.i(TAG, "play previous action sent after current playtime has passed threshold, will seek to beginning instead");
            seekPlayback(0);
        } else {
            String previousTrack = BeatportDatabaseProvider.getPreviousTrackId(this);
            if (previousTrack != null) {
                Log.i(TAG, "going to previous track: " + previousTrack);
                playTrack(previousTrack);
            } else {
                Log.w(TAG, "previous track doesn't exist, going to the last track");
                playLastTrack();
            }
        }
    }

    /**
     * If the database yields no first id, nothing is played and only a warning is logged.
     */
    private void playFirstTrack() {
        String firstTrackId = BeatportDatabaseProvider.getFirstTrackId(this);
        if (firstTrackId != null) {
            Log.i(TAG, "going to first track : " + firstTrackId);
            playTrack(firstTrackId);
        } else {
            Log.w(TAG, "could not play first track because first track id is unretrievable");
        }
    }

    /**
     * If the database yields no last id, nothing is played and only a warning is logged.
     */
    private void playLastTrack() {
        String lastTrackId = BeatportDatabaseProvider.getLastTrackId(this);
        if (lastTrackId != null) {
            Log.i(TAG, "going to last track : " + lastTrackId);
            playTrack(lastTrackId);
        } else {
            Log.w(TAG, "could not play last track because last track id is unretrievable");
        }
    }

    /**
     * Starts at the stored playtime rather than 0; onCompletion sets that playtime to 0 before
     * choosing the next track.
     */
    private void playSound(Sound sound) {
        Intent playAudioIntent = new Intent(ACTION_MEDIA_PLAY);
        playAudioIntent.putExtra(EXTRA_TRACK_TO_PLAY, sound);
        playAudioIntent.putExtra(EXTRA_SEEK_TIME, getCurrentPlaytime(this));
        onStartCommand(playAudioIntent, 0, 0);
    }

    /**
     * These helpers queue player-thread actions through onStartCommand rather than calling
     * PlayerHandler methods directly. The work therefore runs on the player thread and also
     * cancels other pending commands.
     */
    private void pausePlayback() {
        onStartCommand(new Intent(ACTION_MEDIA_PAUSE), 0, 0);
    }

    private void resumePlayback() {
        onStartCommand(new Intent(ACTION_MEDIA_RESUME), 0, 0);
    }

    private void stopPlayback() {
        onStartCommand(new Intent(ACTION_MEDIA_STOP), 0, 0);
    }

    private void seekPlayback(int timeToSeek) {
        onStartCommand(PlaybackServiceIntentBuilder.createSeekIntent(this, timeToSeek), 0, 0);
    }

    /**
     * Marks the id as preparing, then reads back what the provider reports as the current track
     * and plays that Sound. Nothing is sent when the provider returns null.
     */
    private void playTrack(String trackId) {
        BeatportDatabaseProvider.setTrackAsPreparing(this, trackId);
        Sound currentSound = getCurrentTrack(this);
        if (currentSound != null) {
            playSound(currentSound);
        } else {
            Log.w(TAG, "will not send media play message because there is no current track");
        }
    }
    
    /**
     * Duration is wall time since playStartTime, counting seeks and pauses: started at 10,000 and
     * stopped at 70,000 gives 60,000 ms. The position sent is the player's current position, and
     * the id is currentSoundId.
     */
    private void reportPlayStop() {

        long playDurationInMS = (playStartTime > 0) ? (System.currentTimeMillis() - playStartTime) : 0;

        Intent playDurationIntent = PlayCountService.createPlayStopEventReport(
                getApplicationContext(),
                        currentSoundId,
                        mPlayer.getCurrentPosition(),
                        playDurationInMS);

        getApplicationContext().startService(playDurationIntent);
    }

    /**
     * Reports the start with the requested seek position; for example, a resume at 30,000 ms
     * reports 30000.
     */
    private void reportPlayStart(final Sound sound, final int seek) {

        Intent playDurationIntent = PlayCountService.createPlayStartEventReport(
                getApplicationContext(),
                sound.id,
                seek);

        getApplicationContext().startService(playDurationIntent);
    }

    /**
     * Runs on the player thread and is the only handler that starts, pauses, seeks or fades audio.
     * Its synchronized methods lock this handler, the same monitor resetPlayer uses, so a reset
     * from onError cannot interleave with them.
     */
    final class PlayerHandler extends Handler {
        private PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Intent incoming = (Intent) message.obj;
            String incomingAction = incoming.getAction();

            if (null == mPlayer) {
                Log.i(TAG, "service was started with a null player");
            } else if (null == incomingAction) {
                Log.i(TAG, "service was started with no action");
            } else if (incomingAction.equals(ACTION_MEDIA_PLAY)) {
                Log.i(TAG, "handleMessage ACTION_MEDIA_PLAY");
                // ACTION_MEDIA_PLAY without EXTRA_TRACK_TO_PLAY is ignored.
                if (incoming.hasExtra(EXTRA_TRACK_TO_PLAY)) {
                    Sound sound = (Sound) incoming.getSerializableExtra(EXTRA_TRACK_TO_PLAY);
                    int seekTime = incoming.getIntExtra(EXTRA_SEEK_TIME, 0);
                    if (sound != null) {
                        ConnectionUtils.onPossibleNoConnectionEvent(getApplicationContext());
                        playAudio(sound, seekTime, incoming.getBooleanExtra(EXTRA_PLAY_NEW_PLAYLIST, false));
                    } else {
                        Log.w(TAG, "TRACK WAS NULL FROM SERIALIZATION");
                    }
                }
            } else if (incomingAction.equals(ACTION_MEDIA_PAUSE)) {
                Log.i(TAG, "handleMessage ACTION_MEDIA_PAUSE");
                pauseAudio();
            } else if (incomingAction.equals(ACTION_MEDIA_STOP)) {
                Log.i(TAG, "handleMessage ACTION_MEDIA_STOP");
                stopAudio();
            } else if (incomingAction.equals(ACTION_MEDIA_RESUME)) {
                Log.i(TAG, "handleMessage ACTION_MEDIA_RESUME");
                resumeOrReloadTrack();
            } else if (incomingAction.equals(ACTION_MEDIA_SEEK)) {
                Log.i(TAG, "handleMessage ACTION_MEDIA_SEEK");
                seekAudio(incoming.getIntExtra(EXTRA_SEEK_TIME, 0));
            } else if (incomingAction.equals(ACTION_MEDIA_FADEDOWN)) {
                fadeDown();
            } else if (incomingAction.equals(ACTION_MEDIA_FADEUP)) {
                fadeUp();
            }

        }

        /**
         * Three outcomes. A sound with no URL only pauses the stored state. The sound already
         * loaded in mPlayer (its URL contains the id) restarts from 0 without preparing. Otherwise
         * a cached player is reused via switchToPreparedPlayer, or mPlayer is reset and prepared.
         */
        protected synchronized void playAudio(final Sound sound, final int seek, boolean playNewPlaylist) {
            Log.i(TAG, "playAudio " + sound.name + ", id = " + sound.id);

            if ((sound == null) || (sound.url == null) || (sound.url.isEmpty())) {
                BeatportDatabaseProvider.pauseCurrentlyPlaying(PlaybackService.this);
            } else {
                final long prepareStartTime = System.currentTimeMillis();
                Log.i(TAG, "Track starting to prepare...");
                if (mPlayer != null) {
                    // Same sound: seeks to 0 and resumes, then reports a stop and a new start; the
                    // seek argument is used only in the start report.
                    if (mPlayer.getCurrentTrackUrl().contains(sound.id)) {
                        seekAudioOptionalResume(0, true);
                        // A stop is reported only when stopAudio or onCompletion has not already
                        // reported it.
                        if (!stoppedByUser) reportPlayStop();
                        reportPlayStart(sound, seek);
                        stoppedByUser = false;
                        return;
                    } else if ((playStartTime > 0) &&
                            mPlayer.isPrepared() &&
                            StringUtils.isValidNotEmptyString(currentSoundId)) {

                        // A different sound replaces one that had started. Its stop is reported
                        // only if playStartTime was set, its player is prepared and its id is
                        // known, and only when stoppedByUser shows it was not reported already.
                        if (!stoppedByUser) reportPlayStop();
                    }
                }

                // Stays empty until startPlayback or switchToPreparedPlayer sets it, so a stop
                // reported in between carries no id from the previous sound.
                currentSoundId = "";
                if (playNewPlaylist) {
                    mediaPlayerManager.clear();
                }
                // A cached player counts only if it is prepared or still preparing; one in any
                // other state falls through to a fresh prepare.
                if (mediaPlayerManager.hasPlaybackInterface(sound.id)) {
                    PlaybackInterface tmpPlayer = mediaPlayerManager.getPlaybackInterface(sound.id);
                    if (tmpPlayer.isPrepared() || tmpPlayer.isPreparing()) {
                        switchToPreparedPlayer(sound, seek, prepareStartTime);
                        return;
                    }
                }

                BeatportDatabaseProvider.setTrackAsPreparing(PlaybackService.this, sound.id);

                // resetPlayer releases the current player and creates a new one with listeners
                // attached. The onPrepared listener is set before prepareSound, so it is in place
                // whenever preparation completes.
                resetPlayer();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        Log.i(TAG, "Track prepare took " + (System.currentTimeMillis() - prepareStartTime) + " milliseconds");
                        startPlayback(sound, seek);
                    }
                });
                mPlayer.prepareSound(sound,
                        ((BeatportApplication)getApplication()).getNetworkManager(),
                        this);
            }
        }

        /**
         * Makes the cached player current, then drops the old one from the cache and releases it.
         * A player still preparing is configured and started in its onPrepared callback. A
         * prepared one is configured and started at once, with the same reporting and state
         * updates as startPlayback.
         */
        private void switchToPreparedPlayer(final Sound sound, final int seek, final long prepareStartTime) {

            PlaybackInterface newMPlayer = mediaPlayerManager.getPlaybackInterface(sound.id);
            PlaybackInterface oldMPlayer = mPlayer;
            mPlayer = newMPlayer;
            if (oldMPlayer != null) {
                mediaPlayerManager.removeCache(oldMPlayer.getCurrentTrackId());
                oldMPlayer.release();
                oldMPlayer.setOnBufferingUpdateListener(null);
                oldMPlayer.setOnCompletionListener(null);
                oldMPlayer.setOnErrorListener(null);
                oldMPlayer.setOnPreparedListener(null);
            }


            // With playing fixed to true, the resume flag below is simply
            // !shouldPauseOnPrepared(): resume unless pause was requested during preparation.
            boolean playing = true;
            if (mPlayer.isPreparing()) {
                BeatportDatabaseProvider.setTrackAsPreparing(PlaybackService.this, sound.id);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        Log.i(TAG, "Track prepare took " + (System.currentTimeMillis() - prepareStartTime) + " milliseconds");
                        configurePlayer();
                        startPlayback(sound, seek);

                    }
                });
            } else if (mPlayer.isPrepared()) {
                configurePlayer();
                reportPlayStart(sound, seek);
                stoppedByUser = false;
                playStartTime = System.currentTimeMillis();
                seekAudioOptionalResume(seek, !mPlayer.shouldPauseOnPrepared() ? true : !playing);
                if (mPlayer.playIfPauseNotPressedWhilePreparing()) {
                    BeatportDatabaseProvider.setTrackAsPlaying(PlaybackService.this, String.valueOf(sound.id));
                    playtimeTimer.start();
                } else {
                    BeatportDatabaseProvider.setTrackAsPaused(PlaybackService.this, String.valueOf(sound.id));
                }
                BeatportDatabaseProvider.setCurrentPlaytime(PlaybackService.this, seek);

                currentSoundId = sound.id;
                Log.i(TAG, "playAudio is called with seek to time " + seek);
                mediaPlayerManager.prefetchSongs();
            }
        }

        /**
         * Records the start, then either seeks or, at seek 0, lets
         * playIfPauseNotPressedWhilePreparing decide between playing and paused state. Prefetching
         * runs last, once currentSoundId is set.
         */
        private void startPlayback(final Sound sound, final int seek) {

            reportPlayStart(sound, seek);
            stoppedByUser = false;
            playStartTime = System.currentTimeMillis();
            // Example: seek 45000 seeks to 45 s, and the seek completion queues a RESUME command
            // unless pause was pressed while preparing. Seek 0 skips seeking entirely.
            if (seek > 0) {
                Log.i(TAG, "playAudio is called with seek to time " + seek);
                seekAudioOptionalResume(seek, !mPlayer.shouldPauseOnPrepared());
            } else {
                if (mPlayer.playIfPauseNotPressedWhilePreparing()) {
                    BeatportDatabaseProvider.setTrackAsPlaying(PlaybackService.this, String.valueOf(sound.id));
                    playtimeTimer.start();
                } else {
                    BeatportDatabaseProvider.setTrackAsPaused(PlaybackService.this, String.valueOf(sound.id));
                }
                BeatportDatabaseProvider.setCurrentPlaytime(PlaybackService.this, seek);
            }

            currentSoundId = sound.id;
            mediaPlayerManager.prefetchSongs();
        }

        /**
         * Stop is a pause plus a seek to 0, with a stop report and stoppedByUser set so the next
         * playAudio does not report again. Returns true only when the seek was issued; if the seek
         * throws, stopPlayingAllTracks is skipped.
         */
        protected synchronized boolean stopAudio() {
            Log.i(TAG, "stopAudio");
            boolean didSeek = false;
            if (mPlayer != null) {
                if (pauseAudio()) {
                    reportPlayStop();
                    stoppedByUser = true;
                    try {
                        mPlayer.seekTo(0, null);
                        didSeek = true;
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "could not seek to during stop");
                        return didSeek;
                    }
                }
                BeatportDatabaseProvider.stopPlayingAllTracks(PlaybackService.this);
            }
            return didSeek;
        }

        /**
         * Resumes without preparing when mPlayer already holds the current track and is prepared.
         * Otherwise it reloads the track with playTrack, which queues a new play command. Logs an
         * error when no current track is stored.
         */
        private synchronized void resumeOrReloadTrack() {

            Sound currentSound = getCurrentTrack(PlaybackService.this);
            if (currentSound != null) {
                if (mPlayer.getCurrentTrackUrl().contains(currentSound.id) &&
                    mPlayer.isPrepared()) {
                    Log.i(TAG, "ACTION_PLAY sent without song url, but player is prepared and has correct url, resuming without going through prepare");
                    resumeAudio();
                } else {
                    Log.i(TAG, "ACTION_PLAY sent without song url, will try to recall track from provider");
                    playTrack(currentSound.id);
                }
            } else {
                Log.e(TAG, "ACTION_PLAY tried to find a song to play, but no track is set as \"current\" track");
            }
        }

        /**
         * Returns true only when play() was called. When the player was already playing, the
         * database and timer are still updated.
         */
        protected synchronized boolean resumeAudio() {
            Log.i(TAG, "resumeAudio");
            boolean started = false;

            if (mPlayer == null) {
                Log.e(TAG, "resume called when audio is null, returning...");
            } else {
                BeatportDatabaseProvider.resumeCurrentlyPlaying(PlaybackService.this);
                playtimeTimer.start();
                if (!mPlayer.isPlaying()) {
                    mPlayer.play();
                    started = true;
                }
            }
            return started;
        }

        /**
         * Returns false only for a null player. Pausing an already paused player still returns
         * true, and stopAudio relies on that to report the stop.
         */
        protected synchronized boolean pauseAudio() {
            Log.i(TAG, "pauseAudio");

            boolean stopped = true;

            if (mPlayer == null) {
                Log.e(TAG, "pause called when audio is null, returning...");
                stopped = false;
            } else {
                BeatportDatabaseProvider.pauseCurrentlyPlaying(PlaybackService.this);
                mPlayer.pause();
                playtimeTimer.stop();
            }
            return stopped;
        }

        private synchronized boolean seekAudio(int timeToSeek) {
            return seekAudioOptionalResume(timeToSeek, false);
        }

        /**
         * Writes the target time to the database before seeking, so readers see it at once. The
         * seek is issued only when the player is prepared, yet true is returned for any non-null
         * player unless seekTo throws. On completion it either queues a RESUME command, or
         * restarts the timer if audio is playing and otherwise saves the position once.
         */
        private synchronized boolean seekAudioOptionalResume(final int timeToSeek, final boolean resumeAfterSeek) {
            Log.i(TAG, "seekAudio " + timeToSeek);

            boolean seeked = false;
            if (mPlayer != null) {

                playtimeTimer.stop();

                // cheat and set playtime for immediate response since seek might take a while
                BeatportDatabaseProvider.setCurrentPlaytime(PlaybackService.this, timeToSeek);
                if (mPlayer.isPrepared()) {
                    try {
                        mPlayer.seekTo(timeToSeek, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {

                                if (resumeAfterSeek) {
                                    resumePlayback();
                                } else {

                                    if (mPlayer.isPlaying()) {
                                        playtimeTimer.start();
                                    } else {
                                        playtimeTimer.saveNow();
                                    }
                                }
                            }
                        });
                    }
                    catch (IllegalStateException e) {
                        Log.e(TAG, "IllegalStateException when trying to seekTo: " + e.getMessage());
                        return seeked;
                    }
                }
                seeked = true;
            }

            return seeked;
        }

        /**
         * Each step lowers volume by 0.05 and queues the next step while volume stays above 0.2;
         * from 1.0 that is about 16 steps. The step that crosses the floor is applied to the
         * player before the stored value is clamped to 0.2.
         */
        private synchronized void fadeDown() {
            try {
                volume -= 0.05f;
                mPlayer.setVolume(volume, volume);

                if (volume > 0.2f) {
                    onStartCommand(PlaybackServiceIntentBuilder.createFadedownIntent(PlaybackService.this, 10), 0, 0);
                } else {
                    volume = 0.2f;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "HandleFadeup " + e.getMessage());
            }
        }

        /**
         * Raises volume by 0.01 per step until it reaches 1. Starting from the 0.2 floor that is
         * about 80 steps, five times as many as fading down, and volume is then clamped to exactly
         * 1.
         */
        private synchronized void fadeUp() {
            try {

                volume += 0.01f;
                mPlayer.setVolume(volume, volume);

                if (volume < 1f) {
                    onStartCommand(PlaybackServiceIntentBuilder.createFadeupIntent(PlaybackService.this, 10), 0, 0);
                } else {
                    volume = 1f;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "HandleFadeup " + e.getMessage());
            }
        }

    }

    /**
     * Resets volume to full, so a player taken over after a fade does not keep a faded level, and
     * routes completion, error and buffering callbacks to this service. A setVolume failure is
     * logged, and the listeners are still attached.
     */
    private void configurePlayer() {
        volume = 1f;
        try {
            mPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        }
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * Synchronizes on playerHandler, so onCreate must create that handler first. The new player
     * comes from mMediaPlayerFactory, so an injected factory affects every later reset.
     */
    private void resetPlayer() {
        synchronized (playerHandler) {
            if (mPlayer != null) {
                Log.d(TAG, "release the player");
                mPlayer.release();
            }
            mPlayer = mMediaPlayerFactory.createBeatportMediaPlayer(this);
            configurePlayer();
        }
    }

    /**
     * Reports false when no player exists.
     */
    public boolean isPlaying() {
        boolean result = false;
        if( mPlayer != null ) {
            result = mPlayer.isPlaying();
        }
        return result;
    }

    /**
     * The manager receives a controller that forwards to the service's own startForeground and
     * stopForeground, letting it move the service in and out of the foreground.
     */
    private void ensureExternalControl() {
        if (externalControlManager == null) {
            externalControlManager = new ExternalControlManager(this, new ExternalControlManager.ForegroundNotificationController() {
                @Override
                public void startForeground(int id, Notification notification) {
                    PlaybackService.this.startForeground(id, notification);
                }

                @Override
                public void stopForeground(boolean removeNotification) {
                    PlaybackService.this.stopForeground(removeNotification);
                }
            });
        }
    }

    /**
     * Self-rescheduling Runnable on the handler it is given (messageHandler in onCreate) that
     * stores the player position once a second while the player is prepared. start runs it at
     * once, and both stop and schedule first remove pending posts of the playtimeTimer field, so
     * at most one run is queued.
     */
    final class PlaytimeTimer implements Runnable {

        private static final int TIMER_INTERVAL_MS = 1000;
        private final Handler handler;

        public PlaytimeTimer(Handler h) {
            handler = h;
        }

        /**
         * Saves, then reschedules only while prepared; savePlaytime also stops the timer when the
         * player is null or not prepared.
         */
        public void run() {
            savePlaytime();
            if (mPlayer != null && mPlayer.isPrepared()) {
                schedule(TIMER_INTERVAL_MS);
            }
        }

        public void start() {
            schedule(0);
        }

        public void stop() {
            handler.removeCallbacks(playtimeTimer);
        }

        public void saveNow() {
            savePlaytime();
        }

        private void schedule(int delay) {
            handler.removeCallbacks(playtimeTimer);
            handler.postDelayed(playtimeTimer, delay);
        }

        /**
         * Writes getCurrentPosition in ms. The warning mentions a null player but also fires for a
         * player that is not prepared.
         */
        private void savePlaytime() {
            if( mPlayer != null && mPlayer.isPrepared()) {
                BeatportDatabaseProvider.setCurrentPlaytime(PlaybackService.this, mPlayer.getCurrentPosition());
            } else {
                Log.w(TAG, "playtime timer is running with null player");
                stop();
            }
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Ignores updates while the current player is not prepared, clamps to 0–100 and posts a
        // fraction: 42 becomes 0.42, 120 becomes 1.0 and -5 becomes 0.
        if (mPlayer.isPrepared()) {
            if (percent < 0) {
                percent = 0;
            } else if (percent > 100) {
                percent = 100;
            }

            Log.d(TAG, "Buffer percent " + percent);
            postToBus(new BufferChangedEvent((float)percent / 100f));
        }
    }

    /**
     * Reports the stop first and sets stoppedByUser, so the following play does not report it
     * again. The stored playtime is reset to 0 because playSound starts at the stored playtime.
     * Repeat replays the current id; otherwise the next id is used, and a null or empty one wraps
     * to the first track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        reportPlayStop();
        stoppedByUser = true;
        String nextTrack;
        String currentIds = BeatportDatabaseProvider.getCurrentTrackId(this);

        // reset playtime to beginning of track
        BeatportDatabaseProvider.setCurrentPlaytime(this, 0);
        if (mRepeatSong) {
            nextTrack = currentIds;
        } else {
            nextTrack = BeatportDatabaseProvider.getNextTrackId(this);
        }
        if (nextTrack != null && !nextTrack.isEmpty()) {
            Log.i(TAG, "track completed, playing next song");
            onStartCommand(PlaybackServiceIntentBuilder.createPlayIntent(PlaybackService.this, nextTrack), 0, 0);
            AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, nextTrack, AnalyticsManager.PlaybackAction.None, null);
        } else {
            Log.i(TAG, "track completed, no next song, playing first track");
            onStartCommand(PlaybackServiceIntentBuilder.createPlayFirstIntent(this), 0, 0);
            AnalyticsManager.getInstance()
                    .trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, BeatportDatabaseProvider.getFirstTrackId(this), AnalyticsManager.PlaybackAction.None, null);
        }
        // Posts NEXT after queueing the play, even when repeat replays the same track.
        postPlaybackEvent(PlaybackEvent.PlaybackEventType.NEXT);
    }

    /**
     * Logs and records the error, replaces the broken player with a fresh one, marks the track
     * paused and stops the timer. Returning true tells MediaPlayer the error was handled, so it
     * does not go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String message = ErrorMessageBuilder.buildMediaPlayerErrorMessage(what, extra, mPlayer);
        Log.e(TAG, "handleError: " + message);

        Crashlytics.log(message);

        Log.w( TAG, "reinitializing player after error");
        resetPlayer();

        BeatportDatabaseProvider.pauseCurrentlyPlaying(this);
        playtimeTimer.stop();

        ConnectionUtils.onPossibleNoConnectionEvent(getApplicationContext());

        return true;
    }


    /**
     * These static helpers let other components read playback state from the database without
     * holding a service instance.
     */
    public static Sound getCurrentTrack(Context context)
    {
        return BeatportDatabaseProvider.getCurrentTrack(context);
    }

    public static int getCurrentPlaytime(Context context)
    {
        return BeatportDatabaseProvider.getCurrentPlaytime(context);
    }

    public static int getQueueCount(Context context)
    {
        return BeatportDatabaseProvider.getQueueCount(context);

    }

    public static int getCurrentTrackIndex(Context context)
    {
        return BeatportDatabaseProvider.getCurrentTrackIndex(context);
    }

    /**
     * Otto calls this producer when a subscriber for PlaybackConfigEvent registers, giving it the
     * current repeat and shuffle state at once.
     */
    @Produce
    public PlaybackConfigEvent producePlaybackConfig()
    {
        return new PlaybackConfigEvent(mRepeatSong, mShuffled);
    }

    /**
     * Clears and drops the existing manager before taking the new one.
     */
    protected void setMediaPlayerManager(MediaPlayerManager manager) {
        if (this.mediaPlayerManager != null) {
            this.mediaPlayerManager.clear();
            this.mediaPlayerManager = null;
        }
        this.mediaPlayerManager = manager;
    }

    /**
     * Creates mPlayer from the new factory at once, without going through configurePlayer.
     */
    protected void setMediaPlayerFactory(MediaPlayerFactory factory) {
        this.mMediaPlayerFactory = factory;
        this.mPlayer = mMediaPlayerFactory.createBeatportMediaPlayer(this);
    }

    /**
     * Tears down the previous manager before replacing it.
     */
    protected void setExternalControlManager(ExternalControlManager externalControlManager) {
        if (this.externalControlManager != null) {
            this.externalControlManager.tearDown();
        }
        this.externalControlManager = externalControlManager;
    }

    /**
     * Exposes the two worker handlers so callers can post to or inspect the command and player
     * threads.
     */
    public Handler getMessageHandler() {
        return messageHandler;
    }

    public Handler getPlayerHandler() {
        return playerHandler;
    }

}
