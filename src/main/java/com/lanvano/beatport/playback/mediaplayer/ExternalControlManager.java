/*
 * Keeps the system's external playback surfaces in step with playback: the foreground
 * notification, the lock-screen remote control client, audio focus, media buttons and the
 * noisy-audio broadcast. handlePlaybackAction is the entry point for play, prepare, pause and
 * stop, and handleCurrentTrackChanged starts an ArtworkLoadTask. That task loads, scales and blurs
 * artwork in the background, then pushes it to the lock screen and notification. A
 * PlayStateObserver watching the currently playing song supplies the last reported sound id and
 * state, so late artwork is applied only to the matching track. Button presses, focus changes and
 * headphone unplugging are turned into pause, play or fade service intents built by
 * PlaybackServiceIntentBuilder.
 */
package com.lanvano.beatport.playback.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.lanvano.beatport.R;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackControlBroadcastReceiver;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.remoteviews.MusicNotificationRemoteView;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.observers.PlayStateObserver;
import com.lanvano.beatport.utils.FastBlur;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.io.IOException;

public class ExternalControlManager {

    /**
     * Loads artwork for a URL; it may return null, which the artwork task treats as a failed load.
     * setImageLoader can replace the default.
     */
    public interface ImageLoader {
        Bitmap load(Context context, String url) throws IOException;
    }

    /**
     * Lets the owner start or stop foreground mode with the playback notification, since this
     * class only builds notifications.
     */
    public interface ForegroundNotificationController {
        void startForeground(int id, Notification notification);
        void stopForeground(boolean removeNotification);
    }

    private static final String TAG = ExternalControlManager.class.getSimpleName();
    protected static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final AudioManager audioManager;
    private final RemoteControlClient remoteControlClient;
    private final ForegroundNotificationController notificationController;
    private PlayStateObserver playStateObserver;
    private BroadcastReceiver myNoisyAudioStreamReceiver;

    /**
     * The default loader requests the artwork with a placeholder, scaled down to the notification
     * artwork size, and waits for the result with get(). It therefore blocks and runs from the
     * artwork task's background thread.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public Bitmap load(Context context, String url) throws IOException {
            Bitmap bitmap = null;
            try {
                bitmap = ImageUtils.createImageRequestCreator(context, url, R.drawable.placeholder_album,
                    ImageSizeType.resizeDimen(R.dimen.notification_artwork_size, R.dimen.notification_artwork_size))
                    .onlyScaleDown()
                    .get();
            } catch (OutOfMemoryError e) {
                // artwork is optional, fall back to no bitmap
            }
            return bitmap;
        }
    };

    /**
     * The AudioManager is passed in, and may be null. In that case no remote control client is
     * created, and every method that uses either one checks for null and only logs.
     */
    protected ExternalControlManager(Context context, ForegroundNotificationController notificationController, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        this.remoteControlClient = createRemoteControlClient();
        this.notificationController = notificationController;
        // The observer's callbacks run on this background thread, not the caller's thread.
        HandlerThread handlerThread = new HandlerThread("ExternalControlManagerPlayStateObserverThread");
        handlerThread.start();
        playStateObserver = new PlayStateObserver(context, new Handler(handlerThread.getLooper()), this);
        // With false, only changes to the currently playing song URI itself are reported, not
        // changes to URIs below it.
        context.getContentResolver().registerContentObserver(BeatportDatabaseProvider.Uris.CURRENTLY_PLAYING_SONG, false, playStateObserver);
        registerNoisyReceiver();
    }

    public ExternalControlManager(Context context, ForegroundNotificationController notificationController) {
        this(context, notificationController, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Undoes the constructor's registrations and also gives up audio focus and the media button
     * registration. After this call the instance should not be used.
     */
    public void tearDown() {
        context.getContentResolver().unregisterContentObserver(playStateObserver);
        if (myNoisyAudioStreamReceiver != null) {
            context.unregisterReceiver(myNoisyAudioStreamReceiver);
            // Clearing the field makes a second call skip unregisterReceiver, which would
            // otherwise throw for a receiver that is no longer registered.
            myNoisyAudioStreamReceiver = null;
        }
        stopListeningToExternalButtons();
    }

    private void registerNoisyReceiver() {
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio is about to come out of the speaker, for
        // example when headphones are unplugged. Each one becomes a pause request to the playback
        // service.
        myNoisyAudioStreamReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent serviceIntent = PlaybackServiceIntentBuilder.createPauseIntent(context);
                ExternalControlManager.this.context.startService(serviceIntent);
            }
        };

        context.registerReceiver(myNoisyAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /**
     * Media button presses are sent as a broadcast to PlaybackControlBroadcastReceiver through
     * this PendingIntent. startListeningToExternalButtons registers the same component with the
     * AudioManager.
     */
    private RemoteControlClient createRemoteControlClient() {
        RemoteControlClient remoteControlClient;
        if (audioManager == null) {
            remoteControlClient = null;
        } else {

            ComponentName mediaButtonComponent = createMediaButtonComponent();
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mediaButtonComponent);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        }
        return remoteControlClient;
    }

    private ComponentName createMediaButtonComponent() {
        String broadcastReceiverClass = PlaybackControlBroadcastReceiver.class.getName();
        return new ComponentName(context, broadcastReceiverClass);
    }

    public void requestAudioFocus() {
        Log.i(TAG, "requestAudioFocus: first abandon, then request");
        if (audioManager == null) {
            Log.w(TAG, "could not request audio focus because audio manager is null");
        } else {
            // The focus changes that follow are delivered to audioFocusListener. A refused request
            // is only logged, and playback is not stopped.
            int focusRequestResult = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
            if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d(TAG, "audio focus request granted");
            } else {
                Log.d(TAG, "audio focus request failed");
            }
        }
    }

    private void updateMetadata(Sound sound) {
        Log.i(TAG, "editMetadata");

        if (remoteControlClient == null) {
            Log.w(TAG, "could not edit metadata because remote control client is null");
        } else {
            String trackTitle = sound.name;
            String trackArtistName = sound.getArtistNamesString();

            // editMetadata(true) clears all earlier metadata, artwork included. It is passed true
            // only when the blurred bitmap last set on the lock screen has been recycled, so the
            // client does not keep a recycled bitmap.
            boolean mustUpdateBitmap = (currentBlurredBitmap != null && currentBlurredBitmap.isRecycled());

            remoteControlClient
                .editMetadata(mustUpdateBitmap)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackTitle)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, trackArtistName)
                .apply();
        }
    }

    private void updateLockscreenBitmap(Bitmap blurredBitmap) {
        Log.i(TAG, "updateLockscreenBitmap");

        // The remote control client gets its own copy, so it does not share the bitmap the task
        // produced.
        Bitmap artwork = blurredBitmap.copy(blurredBitmap.getConfig(), blurredBitmap.isMutable());
        if (remoteControlClient == null) {
            Log.w(TAG, "could not update lockscreen bitmap because remote control client is null");
        } else {
            remoteControlClient
                .editMetadata(false)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork)
                .apply();
        }
    }

    private void setTransportControlFlags() {
        Log.i(TAG, "setTransportControlFlags");

        if (remoteControlClient == null) {
            Log.w(TAG, "could not set transport control flags because remote control client is null");
        } else {
            remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        }
    }

    /**
     * PREPARE and PLAY go through the same path and differ only in the lock-screen state and
     * notification icon. A null action matches no branch and does nothing.
     */
    public void handlePlaybackAction(PlaybackAction action, @Nullable Sound sound) {

        if (action == PlaybackAction.PREPARE) {
            handlePlay(action, sound);
        } else if (action == PlaybackAction.PLAY) {
            handlePlay(action, sound);
        } else if (action == PlaybackAction.PAUSE) {
            handlePause(sound);
        } else if (action == PlaybackAction.STOP) {
            handleStop();
        }
    }

    /**
     * A null sound is only logged, so artwork from the previous track stays in place.
     */
    public void handleCurrentTrackChanged(@Nullable Sound sound) {
        if (sound == null) {
            Log.w(TAG, "couldn't get current track, will not start external controls");
        } else {
            startArtworkLoad(sound);
        }
    }

    /**
     * The notification goes up first, then audio focus is taken. After that the metadata,
     * transport flags and button registration are set, so the lock screen shows the track as it
     * starts listening for buttons.
     */
    protected void handlePlay(PlaybackAction action, Sound sound) {
        if (sound == null) {
            Log.w(TAG, "couldn't get current track, will not start external controls");
        } else {
            if (remoteControlClient != null) {
                if (action == PlaybackAction.PREPARE) {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
                } else {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
            }
            showNotification(sound, action);
            requestAudioFocus();
            updateMetadata(sound);
            setTransportControlFlags();
            startListeningToExternalButtons();
        }
    }

    /**
     * The lock-screen state changes even without a sound. The notification is rebuilt with the
     * pause icon only when there is one.
     */
    protected void handlePause(Sound sound) {
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

        if (sound == null) {
            Log.w(TAG, "couldn't get current track, will not start external controls");
        } else {
            showNotification(sound, PlaybackAction.PAUSE);
        }
    }

    protected void handleStop() {
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        stopListeningToExternalButtons();
        // true removes the notification as well as leaving foreground mode.
        notificationController.stopForeground(true);
    }

    private void startListeningToExternalButtons() {
        Log.i(TAG, "startListeningToExternalButtons");

        if (audioManager == null) {
            Log.w(TAG, "could not start listening to external buttons, audio manager is null");
        } else {
            ComponentName mediaButtonComponent = createMediaButtonComponent();
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
    }

    /**
     * Abandoning focus here means a later focus gain no longer reaches audioFocusListener.
     */
    private void stopListeningToExternalButtons() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager.unregisterRemoteControlClient(remoteControlClient);

            ComponentName mediaButtonReceiver = createMediaButtonComponent();
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }

    /**
     * Set and read on the main thread. Only the newest task started by startArtworkLoad can update
     * the current artwork fields.
     */
    private ArtworkLoadTask artworkLoadTask;
    /**
     * The last applied artwork and its URL. showNotification reuses them so a rebuilt notification
     * keeps its artwork, and buildNotification checks the URL against the track.
     */
    private Bitmap currentBitmap;
    private String currentImageUrl;
    private Bitmap currentBlurredBitmap;
    public enum PlaybackAction {
        PLAY,
        PAUSE,
        PREPARE,
        STOP
    }

    /**
     * Runs on an AsyncTask. The loading, scaling and blurring happen off the main thread, and
     * onPostExecute applies the results on the main thread. Any failure leaves the result bitmaps
     * null.
     */
    class ArtworkLoadTask extends AsyncTask<Object, Void, Void> {

        private final Sound sound;
        private final ImageLoader imageLoader;
        private Bitmap scaledBitmap;
        private Bitmap blurredBitmap;
        private String imageUrl;

        public ArtworkLoadTask(Sound sound, ImageLoader imageLoader) {
            this.sound = sound;
            this.imageLoader = imageLoader;
        }

        @Override
        protected Void doInBackground(Object... params) {

            if (sound != null) {
                try {
                    imageUrl = sound.getImageUrl();
                    Bitmap rawBitmap = imageLoader.load(context, imageUrl);
                    if (rawBitmap == null) {
                        Log.w(TAG, "an error occurred while loading bitmap");
                    } else if (!isCancelled()) {
                        // The artwork is scaled to a square of the notification artwork size,
                        // ignoring the source's aspect ratio, with filtering turned off.
                        int scaledSize = context.getResources().getDimensionPixelSize(R.dimen.notification_artwork_size);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(rawBitmap, scaledSize, scaledSize, false);
                        if (scaledBitmap == null) {
                            Log.w(TAG, "an error occurred while scaling bitmap");
                        } else if (scaledBitmap.getWidth() == 0 || scaledBitmap.getHeight() == 0) {
                            Log.w(TAG, "failed to scale bitmap");
                        } else if (!isCancelled()) {
                            this.scaledBitmap = scaledBitmap;
                            this.blurredBitmap = FastBlur.doBlur(scaledBitmap,
                                context.getResources().getDimensionPixelOffset(R.dimen.notification_blur_amount),
                                context);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "error when fetching album artwork: " + e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // When the URL matches the artwork already applied, nothing is redone. For example,
            // two tracks from one release with the same image URL load only once.
            if (isCancelled() || imageUrl.equals(currentImageUrl)) {
                return;
            }

            if (blurredBitmap != null) {
                updateLockscreenBitmap(blurredBitmap);
            }
            if (scaledBitmap != null) {
                updateNotificationBitmap(sound, scaledBitmap, imageUrl);
            }

            // These are stored even when null, so a failed load for a new URL leaves the
            // notification on the placeholder.
            currentBitmap = scaledBitmap;
            currentImageUrl = imageUrl;
            currentBlurredBitmap = blurredBitmap;
        }
    }
    /**
     * Calling startForeground again with the same NOTIFICATION_ID replaces the shown notification
     * instead of adding a second one.
     */
    private void showNotification(Sound sound, PlaybackAction playbackAction) {
        Notification notification = buildNotification(context, sound, playbackAction, currentBitmap, currentImageUrl);
        notificationController.startForeground(NOTIFICATION_ID, notification);
    }

    private void startArtworkLoad(Sound sound) {
        if (artworkLoadTask != null) {
            // true interrupts the running background step. Together with the isCancelled checks,
            // this means only the latest track's artwork is applied.
            artworkLoadTask.cancel(true);
        }
        artworkLoadTask = new ArtworkLoadTask(sound, imageLoader);
        artworkLoadTask.execute();
    }

    /**
     * wasPlaying carries state across callbacks. A temporary loss or duck records whether a track
     * was playing or preparing, and a later gain sends play only if it was. A full loss clears it
     * and removes the notification, so focus regained later never restarts playback by itself.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        boolean wasPlaying = false;

        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.d(TAG, "Temp loss of Audio Focus");

                wasPlaying = isCurrentPlaying(context);

                //Pause playback
                Intent intent = PlaybackServiceIntentBuilder.createPauseIntent(context);
                context.startService(intent);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.d(TAG, "Gained Audio Focus");
                if (wasPlaying) {
                    Log.i(TAG, "since we were playing before focus loss, we will tell PlaybackService to play again");
                    Intent playIntent = PlaybackServiceIntentBuilder.createPlayIntent(context);
                    context.startService(playIntent);
                }

                // Every gain also sends a fade-up, which raises the volume again after a duck.
                Intent fadeUpIntent = PlaybackServiceIntentBuilder.createFadeupIntent(context, 0);
                context.startService(fadeUpIntent);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.d(TAG, "Full loss of Audio Focus");

                wasPlaying = false;
                Intent intent = PlaybackServiceIntentBuilder.createPauseIntent(context);
                context.startService(intent);

                notificationController.stopForeground(true);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Log.d(TAG, "Duck Audio Focus");

                wasPlaying = isCurrentPlaying(context);

                // Ducking lowers the volume with a fade-down instead of pausing.
                Intent fadeOutIntent = PlaybackServiceIntentBuilder.createFadedownIntent(context, 0);
                context.startService(fadeOutIntent);
            }
        }
    };

    private void updateNotificationBitmap(Sound sound, Bitmap bitmap, String imageUrl) {
        // Artwork arrives asynchronously, so it is applied only if the observer still reports this
        // sound as current. A late result then cannot land on another track's notification. The
        // observer's last reported state also sets the icon.
        if (sound.id.equals(playStateObserver.getLastReportedSoundId())) {
            Bitmap artwork = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            Notification notification = buildNotification(context, sound, playStateObserver.getLastReportedState(), artwork, imageUrl);
            notification.largeIcon = bitmap;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // notify with the same id updates the foreground notification in place.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reads the current track from the database. PREPARING counts as playing, so a track that was
     * still loading when focus was lost resumes once focus returns.
     */
    protected static boolean isCurrentPlaying(Context context) {
        Sound currentSound = BeatportDatabaseProvider.getCurrentTrack(context);
        return (currentSound != null)
            && (currentSound.playState.equals(BeatportDatabaseProvider.TrackPlayingState.PLAYING.name())
                || currentSound.playState.equals(BeatportDatabaseProvider.TrackPlayingState.PREPARING.name()));
    }

    /**
     * Chooses the small icon by action: PREPARE shows the system download icon, PAUSE the pause
     * icon, and anything else the play icon. The artwork is used only if the bitmap is not
     * recycled and its URL matches the track's image URL. Otherwise both views show the
     * placeholder.
     */
    private static Notification buildNotification(Context context, Sound track, PlaybackAction playbackAction, Bitmap bitmap, String imageUrl) {

        int playPauseRes = R.drawable.ic_player_play;
        if (playbackAction == PlaybackAction.PREPARE) {
            playPauseRes = android.R.drawable.stat_sys_download;
        } else if (playbackAction == PlaybackAction.PAUSE) {
            playPauseRes = R.drawable.ic_player_pause;
        }

        Intent resultIntent = new Intent(context, LandingPageActivity.class);
        resultIntent.putExtra("EXTRA_open_player", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so tapping
        // the notification opens the player with the current extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        MusicNotificationRemoteView remoteView = new MusicNotificationRemoteView(context.getPackageName(), R.layout.notification_music_layout);
        MusicNotificationRemoteView remoteBigView = new MusicNotificationRemoteView(context.getPackageName(), R.layout.notification_music_big_layout);

        if (bitmap != null && !bitmap.isRecycled() && imageUrl != null && imageUrl.equals(track.getImageUrl())) {
            Bitmap artwork = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            remoteView.setImageViewBitmap(R.id.image, artwork);
            remoteBigView.setImageViewBitmap(R.id.image, artwork);
        } else {
            remoteView.setImageViewResource(R.id.image, R.drawable.placeholder_album);
            remoteBigView.setImageViewResource(R.id.image, R.drawable.placeholder_album);
        }

        Notification foregroundPlayingNotification = new NotificationCompat.Builder(context)
            .setContent(remoteView)
            .setSmallIcon(playPauseRes)
            .setContentIntent(resultPendingIntent)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .build();

        // The expanded layout is attached only on API 16 and above, where bigContentView is
        // supported.
        if (Build.VERSION.SDK_INT >= 16) {
            foregroundPlayingNotification.bigContentView = remoteBigView;
        }
        MusicNotificationRemoteView.updateTheNotifications(track, context, playbackAction, remoteView, remoteBigView);
        return foregroundPlayingNotification;
    }

    /**
     * Later artwork tasks use the new loader. A task already running keeps the loader it was given
     * when it was created.
     */
    public void setImageLoader(ImageLoader imageInputStream) {
        this.imageLoader = imageInputStream;
    }
}
